/*
 * Holds one voice channel decoded from snake_case JSON, with its participants nested as
 * VoiceParticipantDto entries.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing participants key decodes as an empty list, while every other field must be present.
 */
@Serializable
data class VoiceChannelDto(
    val id: Int,
    val name: String,
    @SerialName("created_by_member_id") val createdByMemberId: Int,
    @SerialName("created_by_name") val createdByName: String,
    @SerialName("created_at") val createdAt: String,
    val participants: List<VoiceParticipantDto> = emptyList(),
)
