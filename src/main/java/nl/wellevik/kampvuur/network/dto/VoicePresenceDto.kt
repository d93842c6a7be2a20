/*
 * Holds a total count plus a channel list, which is empty when absent.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class VoicePresenceDto(
    val total: Int,
    val channels: List<VoicePresenceChannelDto> = emptyList(),
)
