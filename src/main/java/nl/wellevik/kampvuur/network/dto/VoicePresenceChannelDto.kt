/*
 * Serializable voice channel whose participants list defaults to empty when absent.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class VoicePresenceChannelDto(
    val id: Int,
    val name: String,
    val participants: List<VoicePresenceParticipantDto> = emptyList(),
)
