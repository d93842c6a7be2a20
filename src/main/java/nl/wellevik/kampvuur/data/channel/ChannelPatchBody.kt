/*
 * Builds the JSON body for a channel PATCH, telling apart keys left out from keys sent as JSON
 * null.
 */
package nl.wellevik.kampvuur.data.channel

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

// description and icon are always sent (null clears them); the other fields only when given
fun channelPatchBody(
    description: String?,
    icon: String?,
    name: String? = null,
    hasVoice: Boolean? = null,
    position: Int? = null,
): JsonObject = buildJsonObject {
    // A null description becomes JsonNull rather than a missing key, so description = null yields
    // "description": null in the body.
    put("description", description?.let { JsonPrimitive(it) } ?: JsonNull)
    put("icon", icon?.let { JsonPrimitive(it) } ?: JsonNull)
    if (name != null) put("name", JsonPrimitive(name))
    // The parameter hasVoice is written under the snake_case key has_voice.
    if (hasVoice != null) put("has_voice", JsonPrimitive(hasVoice))
    if (position != null) put("position", JsonPrimitive(position))
}
