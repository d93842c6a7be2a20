package nl.wellevik.kampvuur.ui.admin.bots

/**
 * 30,000 ms, so one refresh every 30 seconds.
 */
private const val POLL_INTERVAL_MS = 30_000L
