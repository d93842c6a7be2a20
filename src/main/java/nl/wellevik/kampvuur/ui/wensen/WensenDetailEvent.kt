package nl.wellevik.kampvuur.ui.wensen

import android.content.Intent

/**
 * Eenmalige gebeurtenissen voor het scherm.
 */
sealed interface WensenDetailEvent {
    /**
     * Carries text ready to show to the user.
     */
    data class Error(val message: String) : WensenDetailEvent

    /**
     * Een bijlage openen.
     *
     * [intent] opent het bestand, [delen] biedt het aan om te delen.
     */
    data class OpenFile(val intent: Intent, val delen: Intent) : WensenDetailEvent

    /**
     * Signals that the screen should close.
     */
    data object Closed : WensenDetailEvent
}
