package nl.wellevik.kampvuur.ui.games

/**
 * At or below this many remaining seconds the time bar is shown in its danger style.
 */
const val GAME_TIMEBAR_DANGER_THRESHOLD_SECONDS = 5

/**
 * Vraaglimiet voor de loadQuestion-retry-loop. Bij elke attempt wachten we
 * `QUESTION_LOAD_RETRY_DELAY_MS` — 15 seconden totaal.
 */
private const val QUESTION_LOAD_MAX_ATTEMPTS = 15

/**
 * With 15 attempts this gives roughly 15 seconds before the question load stops retrying.
 */
private const val QUESTION_LOAD_RETRY_DELAY_MS = 1_000L

// Poll-interval als fallback wanneer de WS niet verbonden is.
private const val POLL_FALLBACK_INTERVAL_MS = 5_000L

// Wachttijd voor de fallback naar de volgende fase.
private const val NEXT_FALLBACK_DELAY_MS = 3_000L
