/*
 * Holds one voice channel participant decoded from JSON, with role kept as an unchecked string.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VoiceParticipantDto(
    @SerialName("member_id") val memberId: Int,
    val name: String,
    val role: String,
)
