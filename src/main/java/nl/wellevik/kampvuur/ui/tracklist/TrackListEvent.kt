package nl.wellevik.kampvuur.ui.tracklist

import androidx.compose.material3.SnackbarHostState

/**
 * One-off events from the track list; both carry a display message, shown as a snackbar.
 */
sealed interface TrackListEvent {
    val message: String

    data class Error(override val message: String) : TrackListEvent
    data class Info(override val message: String) : TrackListEvent

    /** Toont de melding; wacht tot de snackbar weg is. */
    suspend fun showOn(snackbarHostState: SnackbarHostState) {
        snackbarHostState.showSnackbar(message)
    }
}
