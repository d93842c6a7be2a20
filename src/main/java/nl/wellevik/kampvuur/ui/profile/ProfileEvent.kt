package nl.wellevik.kampvuur.ui.profile

/**
 * One-off events from the profile view model; both carry a display message.
 */
sealed interface ProfileEvent {
    /**
     * This carries a failure message, while Info carries a non-error notice.
     */
    data class Error(val message: String) : ProfileEvent
    data class Info(val message: String) : ProfileEvent
}
