package nl.wellevik.kampvuur.ui.agenda

/** Interval between periodic agenda refreshes. */
private const val POLL_INTERVAL_MS = 30_000L
