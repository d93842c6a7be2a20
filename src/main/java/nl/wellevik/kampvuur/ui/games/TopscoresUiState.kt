/*
 * Holds immutable state for a top-scores screen: game stats and per-game-type highscores, plus a
 * daily-quiz ranking with its own loading and error flags, so each part can load or fail
 * separately.
 */
package nl.wellevik.kampvuur.ui.games

import nl.wellevik.kampvuur.network.dto.DagquizKlassementDto
import nl.wellevik.kampvuur.network.dto.GameHighscoreDto
import nl.wellevik.kampvuur.network.dto.GameStatsDto

/**
 * Every field has a default except selectedGameType, so each construction must pass it.
 */
data class TopscoresUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val period: String = "month",
    val games: List<GameStatsDto> = emptyList(),
    val selectedGameType: String,
    val highscoresByGameType: Map<String, List<GameHighscoreDto>> = emptyMap(),
    val currentMemberId: Int = -1,

    val dagquizPeriode: String = "dag",
    val dagquizKlassement: DagquizKlassementDto? = null,
    val dagquizLoading: Boolean = true,
    val dagquizError: String? = null,
)
