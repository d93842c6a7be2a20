package nl.wellevik.kampvuur.ui.profile.settings

/**
 * One-off events from the account notification preferences; Error carries a display message.
 */
sealed interface AccountNotificationsEvent {
    data class Error(val message: String) : AccountNotificationsEvent
}
