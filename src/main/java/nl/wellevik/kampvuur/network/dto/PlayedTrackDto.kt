/*
 * Serializable record of a track's id, title and play count.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlayedTrackDto(
    val id: Int,
    val title: String,
    @SerialName("play_count") val playCount: Int
)
