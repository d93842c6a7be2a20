package nl.wellevik.kampvuur.ui.gesprekken

/** Meldingen van het gesprekkenscherm. */
sealed interface GesprekkenEvent {
    data class Error(val message: String) : GesprekkenEvent
    data class Notice(val message: String) : GesprekkenEvent
}
