package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A row of the upcoming-tracks list; a blank artistName is not shown.
 */
@Serializable
data class QueueTrackDto(
    val id: Int,
    val title: String,
    @SerialName("artist_name") val artistName: String = "",
    @SerialName("duration_secs") val durationSecs: Int? = null,
)
