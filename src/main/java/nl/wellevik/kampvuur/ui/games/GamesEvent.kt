package nl.wellevik.kampvuur.ui.games

/**
 * One-off events from the games overview: an error to show, or a session that is ready to open.
 */
sealed interface GamesEvent {
    data class Error(val message: String) : GamesEvent
    data class SessionReady(val sessionId: Int) : GamesEvent
}
