package nl.wellevik.kampvuur.ui.wensen

/**
 * The overzicht is refreshed every 30 seconds.
 */
private const val POLL_INTERVAL_MS = 30_000L
