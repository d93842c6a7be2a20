package nl.wellevik.kampvuur.ui.playlists

/**
 * 30_000 ms means the playlists are refreshed every 30 seconds.
 */
private const val POLL_INTERVAL_MS = 30_000L
