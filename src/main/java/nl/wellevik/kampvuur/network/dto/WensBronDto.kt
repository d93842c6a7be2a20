/*
 * Holds optional channel and message ids under snake_case JSON keys; each defaults to null when
 * missing.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WensBronDto(
    @SerialName("channel_id") val channelId: Int? = null,
    @SerialName("message_id") val messageId: Int? = null,
)
