package nl.wellevik.kampvuur.ui.lan

/**
 * Poll interval of 15 seconds (15,000 ms) for refreshing the queue.
 */
private const val POLL_INTERVAL_MS = 15_000L
