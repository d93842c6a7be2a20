package nl.wellevik.kampvuur.ui.player

/**
 * Queue is refreshed every 15 seconds while polling runs.
 */
private const val QUEUE_POLL_INTERVAL_MS = 15000L
