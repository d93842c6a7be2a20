package nl.wellevik.kampvuur.ui.gamelibrary

/**
 * 30,000 ms, so a poll every 30 seconds.
 */
private const val POLL_INTERVAL_MS = 30_000L
