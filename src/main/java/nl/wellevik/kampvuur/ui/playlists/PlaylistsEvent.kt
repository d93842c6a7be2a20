package nl.wellevik.kampvuur.ui.playlists

/**
 * One-off events from the playlists screen; Error carries a display message.
 */
sealed interface PlaylistsEvent {
    /**
     * This carries display text only, with no code to branch on.
     */
    data class Error(val message: String) : PlaylistsEvent
}
