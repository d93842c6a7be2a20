package nl.wellevik.kampvuur.ui.rooms

/**
 * More than 3 s off the expected host position shows the sync pill.
 */
private const val DRIFT_THRESHOLD_MS = 3000L
private const val POLL_FALLBACK_INTERVAL_MS = 5000L
