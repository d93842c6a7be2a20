/*
 * Serializable request body for creating a named channel, with has_voice and besloten optional.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChannelCreateRequest(
    val name: String,
    @SerialName("has_voice") val hasVoice: Boolean? = null,
    val besloten: Boolean? = null,
)
