/*
 * Turns push-message data into a NotificationRevocation when the message type equals TYPE. The
 * three id fields arrive as JSON array strings and are parsed leniently, and the badge is read as
 * a trimmed integer that becomes null when it is missing or not a number.
 */
package nl.wellevik.kampvuur.data.notifications

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

object NotificationRevocationParser {
    private val json = Json { ignoreUnknownKeys = true }

    fun isRevocation(type: String?): Boolean = type == TYPE

    fun fromPushData(data: Map<String, String>): NotificationRevocation = NotificationRevocation(
        messageIds = parseIntList(data["message_ids"]),
        channelIds = parseIntList(data["channel_ids"]),
        dmVanMemberIds = parseIntList(data["dm_van_member_ids"]),
        badge = data["badge"]?.trim()?.toIntOrNull(),
    )

    /**
     * Blank, non-array or malformed input gives an empty list, and non-integer elements are
     * dropped, so "[3,\"x\",5]" gives [3,5]; a nested object or array element throws inside
     * runCatching and empties the whole list.
     */
    internal fun parseIntList(raw: String?): List<Int> {
        val trimmed = raw?.trim().orEmpty()
        if (trimmed.isEmpty()) return emptyList()
        return runCatching {
            val el = json.parseToJsonElement(trimmed)
            (el as? JsonArray)?.mapNotNull { it.jsonPrimitive.intOrNull }
        }.getOrNull() ?: emptyList()
    }

    const val TYPE = "intrekken"
}
