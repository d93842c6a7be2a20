package nl.wellevik.kampvuur.ui.dm

/** Interval van de fallback-poll in milliseconden. */
private const val DM_FALLBACK_POLL_INTERVAL_MS = 30_000L

/** Aantal minuten waarin een verzonden bericht bewerkt kan worden. */
private const val EDIT_WINDOW_MINUTES = 15L
