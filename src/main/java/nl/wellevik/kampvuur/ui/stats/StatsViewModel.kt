package nl.wellevik.kampvuur.ui.stats

/**
 * Sixty seconds between polls, given in milliseconds.
 */
private const val POLL_INTERVAL_MS = 60_000L
