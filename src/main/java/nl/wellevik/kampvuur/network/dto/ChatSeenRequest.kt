/*
 * Holds a list of integer message ids, serialized with kotlinx.serialization under the JSON key
 * message_ids.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatSeenRequest(
    @SerialName("message_ids") val messageIds: List<Int>,
)
