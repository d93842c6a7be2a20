/*
 * Screen state for the game library. It starts out loading, with empty lists and no error.
 */
package nl.wellevik.kampvuur.ui.gamelibrary

import nl.wellevik.kampvuur.network.dto.GameLibraryDto

data class GameLibraryUiState(
    val isLoading: Boolean = true,
    val games: List<GameLibraryDto> = emptyList(),
    val platforms: List<String> = emptyList(),
    val error: String? = null,
)
