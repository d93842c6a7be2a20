package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The track that is playing now; the queue list only checks whether there is one.
 */
@Serializable
data class CurrentPlayingDto(
    @SerialName("track_id") val trackId: Int,
)
