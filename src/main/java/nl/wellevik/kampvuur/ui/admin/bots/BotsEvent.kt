package nl.wellevik.kampvuur.ui.admin.bots

/**
 * One-off events from bot administration: an error to show, or admin rights were refused.
 */
sealed interface BotsEvent {
    data class Error(val message: String) : BotsEvent
    /**
     * Carries no data, so every refusal is the same object.
     */
    data object Forbidden : BotsEvent
}
