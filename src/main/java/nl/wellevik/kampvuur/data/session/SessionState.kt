package nl.wellevik.kampvuur.data.session

import nl.wellevik.kampvuur.network.dto.SessionDto

/** "Ingelogd/niet-ingelogd/weet-nog-niet" als toestand van de sessie. */
sealed interface SessionState {
    /** Nog niet gecontroleerd. */
    data object Unknown : SessionState

    /**
     * The session data is carried only in the logged-in state.
     */
    data class LoggedIn(val member: SessionDto) : SessionState

    /**
     * Unlike Unknown, this means the check has been made.
     */
    data object LoggedOut : SessionState
}
