package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * A game in the shared game library.
 */
@Serializable
data class GameLibraryDto(
    val id: Int,
    val name: String,
    val owners: List<GameLibraryOwnerDto> = emptyList(),
)
