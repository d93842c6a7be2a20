package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * The platforms the library knows.
 */
@Serializable
data class GameLibraryPlatformsDto(
    val platforms: List<String> = emptyList(),
)
