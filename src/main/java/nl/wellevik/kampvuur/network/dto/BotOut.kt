/*
 * Describes one bot for serialization, mapping snake_case keys to camelCase properties through
 * SerialName.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The last three fields have defaults, so input lacking them still decodes, giving an enabled bot
 * with empty lists.
 */
@Serializable
data class BotOut(
    val id: Int,
    val name: String,
    @SerialName("created_by_member_id") val createdByMemberId: Int,
    @SerialName("created_by_name") val createdByName: String,
    @SerialName("created_at") val createdAt: String,
    val disabled: Boolean = false,
    @SerialName("channel_ids") val channelIds: List<Int> = emptyList(),
    val rechten: List<String> = emptyList(),
)
