package nl.wellevik.kampvuur.ui.games

import nl.wellevik.kampvuur.network.dto.DagquizKlassementRijDto
import nl.wellevik.kampvuur.network.dto.GameHighscoreDto

/** Mapt een dagquiz-klassementregel naar een generieke highscore-rij voor de gedeelde game-card. */
fun DagquizKlassementRijDto.toGameHighscore() = GameHighscoreDto(
    memberId = memberId,
    name = naam,
    bestScore = punten,
    achievedAt = "",
)
