package nl.wellevik.kampvuur.ui.profile

/**
 * Thirty seconds between refreshes, expressed in milliseconds as the L suffix makes it a Long.
 */
private const val POLL_INTERVAL_MS = 30_000L
