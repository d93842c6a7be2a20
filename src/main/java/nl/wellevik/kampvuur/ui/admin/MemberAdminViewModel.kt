package nl.wellevik.kampvuur.ui.admin

/**
 * Members are refetched every 30 seconds, given in milliseconds.
 */
private const val POLL_INTERVAL_MS = 30_000L
