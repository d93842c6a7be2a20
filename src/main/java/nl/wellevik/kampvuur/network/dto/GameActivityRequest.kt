package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Reports the game you are playing now.
 */
@Serializable
data class GameActivityRequest(
    val game: String,
)
