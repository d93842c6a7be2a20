package nl.wellevik.kampvuur.ui.dagquiz

private const val SECONDENTELLER_INTERVAL_MS = 1000L

/**
 * Questions are polled every 350 ms, far more often than the one-second counter above.
 */
private const val VRAAG_POLL_INTERVAL_MS = 350L
