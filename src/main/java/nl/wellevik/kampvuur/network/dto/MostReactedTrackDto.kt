package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The track with the most reactions in a stats period.
 */
@Serializable
data class MostReactedTrackDto(
    val title: String,
    @SerialName("reaction_count") val reactionCount: Int,
)
