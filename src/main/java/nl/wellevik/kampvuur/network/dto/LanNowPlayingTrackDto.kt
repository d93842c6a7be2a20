package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The track in the shared now-playing state. */
@Serializable
data class LanNowPlayingTrackDto(
    val id: Int,
    val title: String,
    val artist: String? = null,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
)
