package nl.wellevik.kampvuur.ui.channels

import android.content.Intent

/**
 * One-off events from the channel detail screen; Error and Notice both carry a display message.
 */
sealed interface ChannelDetailEvent {
    data class Error(val message: String) : ChannelDetailEvent
    data class Notice(val message: String) : ChannelDetailEvent
    /**
     * [intent] om het bestand te openen en [delen] om het te delen.
     */
    data class OpenFile(val intent: Intent, val delen: Intent) : ChannelDetailEvent
}
