package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Adds a game to the library.
 */
@Serializable
data class GameLibraryCreateRequest(
    val name: String,
    @SerialName("info_url") val infoUrl: String? = null,
    @SerialName("min_players") val minPlayers: Int? = null,
    @SerialName("max_players") val maxPlayers: Int? = null,
    val notes: String? = null,
)
