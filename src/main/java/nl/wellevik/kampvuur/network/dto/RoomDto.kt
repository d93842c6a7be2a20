package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A listening room and the state of its player.
 */
@Serializable
data class RoomDto(
    val id: Int,
    @SerialName("host_member_id") val hostMemberId: Int,
    @SerialName("host_name") val hostName: String,
    @SerialName("member_count") val memberCount: Int = 0,
    @SerialName("current_track_id") val currentTrackId: Int? = null,
    @SerialName("current_track_title") val currentTrackTitle: String? = null,
    @SerialName("current_track_audio_url") val currentTrackAudioUrl: String? = null,
    @SerialName("position_seconds") val positionSeconds: Int = 0,
    @SerialName("is_playing") val isPlaying: Boolean = false,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("server_now") val serverNow: String? = null,
)
