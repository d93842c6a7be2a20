@file:JvmName("TopscoresViewModelKt")

package nl.wellevik.kampvuur.ui.games

import nl.wellevik.kampvuur.network.dto.GameStatsDto

/**
 * Polls every 30 s (30_000 ms).
 */
internal const val POLL_INTERVAL_MS = 30_000L

/**
 * De dagquiz verschijnt ook zonder backend-record als tegel.
 */
internal val DAGQUIZ_STATS_ENTRY = GameStatsDto(
    gameType = "dagquiz",
    sessionsPlayed = 0,
    playerCount = 0,
)
