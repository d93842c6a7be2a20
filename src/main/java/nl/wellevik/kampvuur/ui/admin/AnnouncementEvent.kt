package nl.wellevik.kampvuur.ui.admin

/**
 * One-off events from the announcement form: an error to show, or admin rights were refused.
 */
sealed interface AnnouncementEvent {
    data class Error(val message: String) : AnnouncementEvent
    /**
     * Carries no data, so every refusal is the same object.
     */
    data object Forbidden : AnnouncementEvent
}
