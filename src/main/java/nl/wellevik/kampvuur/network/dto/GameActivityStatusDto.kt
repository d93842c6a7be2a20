package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Answer to a game-activity report.
 */
@Serializable
data class GameActivityStatusDto(
    val game: String? = null,
)
