package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire shape of the track queue. */
@Serializable
data class QueueDto(
    val tracks: List<TrackDto> = emptyList(),
    @SerialName("resume_track_id") val resumeTrackId: Int? = null,
    @SerialName("shuffle_seed") val shuffleSeed: Long = 0L,
)
