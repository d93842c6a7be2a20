package nl.wellevik.kampvuur.ui.dm

/**
 * Een eigen DM-bericht dat nog niet bevestigd is; [failed] geeft aan dat
 * versturen mislukt is.
 */
data class DmPendingMessage(
    val clientMessageId: String,
    val text: String,
    val failed: Boolean = false,
)
