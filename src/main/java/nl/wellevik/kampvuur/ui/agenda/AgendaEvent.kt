package nl.wellevik.kampvuur.ui.agenda

/**
 * One-off events from the agenda: an error to show.
 */
sealed interface AgendaEvent {
    /**
     * Errors are the only one-off event here.
     */
    data class Error(val message: String) : AgendaEvent
}
