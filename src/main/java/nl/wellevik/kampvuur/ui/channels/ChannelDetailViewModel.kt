package nl.wellevik.kampvuur.ui.channels

/**
 * Polling every 8 s; the voice channel polls every 10 s.
 */
private const val MESSAGES_POLL_INTERVAL_MS = 8_000L
private const val TYPING_SEND_INTERVAL_MS = 3_000L
private const val SEEN_DEBOUNCE_MS = 1_500L
private const val POLL_VOTE_DEBOUNCE_MS = 350L
private const val VOICE_POLL_INTERVAL_MS = 10_000L
private const val EDIT_WINDOW_MINUTES = 15L
private const val AROUND_WINDOW_LIMIT = 50
private const val SEEN_BATCH_LIMIT = 500
