package nl.wellevik.kampvuur.ui.games

/**
 * One-off events from a game session: the session is gone (the screen closes), or an error to show.
 */
sealed interface GamesPlayEvent {
    data object Closed : GamesPlayEvent
    data class Error(val message: String) : GamesPlayEvent
}
