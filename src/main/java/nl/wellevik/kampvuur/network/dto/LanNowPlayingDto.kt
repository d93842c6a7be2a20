package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Shared now-playing state. */
@Serializable
data class LanNowPlayingDto(
    val track: LanNowPlayingTrackDto? = null,
    @SerialName("position_seconds") val positionSeconds: Int? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("server_now") val serverNow: String? = null,
)
