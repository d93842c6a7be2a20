package nl.wellevik.kampvuur.ui.player

/**
 * One-off events from the player; both carry a display message.
 */
sealed interface PlayerEvent {
    /**
     * This carries a failure message, while Info carries a non-error notice.
     */
    data class Error(val message: String) : PlayerEvent
    data class Info(val message: String) : PlayerEvent
}
