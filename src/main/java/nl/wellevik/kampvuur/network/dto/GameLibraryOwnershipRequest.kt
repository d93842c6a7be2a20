package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Marks the game as owned by you on a platform.
 */
@Serializable
data class GameLibraryOwnershipRequest(
    val platform: String,
)
