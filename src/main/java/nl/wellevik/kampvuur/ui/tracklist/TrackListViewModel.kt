package nl.wellevik.kampvuur.ui.tracklist

private const val EVENT_SAMEN_MS = 400L
/**
 * Poll period, 30 seconds.
 */
private const val POLL_INTERVAL_MS = 30_000L
const val TRACK_NIET_MEER_IN_DE_LIJST = "Dit nummer staat niet meer in de lijst."
/**
 * Waits at most ten seconds for the list.
 */
private const val WACHT_OP_LIJST_MS = 10_000L
