/*
 * State of the games overview; period defaults to "month" and currentMemberId defaults to -1.
 */
package nl.wellevik.kampvuur.ui.games

data class GamesUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val period: String = "month",
    val cards: List<GameCardData> = emptyList(),
    val spelenRows: List<SpelenRow> = emptyList(),
    val isStartingSession: Boolean = false,
    val currentMemberId: Int = -1
)
