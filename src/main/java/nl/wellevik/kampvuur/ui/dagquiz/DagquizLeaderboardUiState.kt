package nl.wellevik.kampvuur.ui.dagquiz

import nl.wellevik.kampvuur.network.dto.DagquizKlassementDto
import nl.wellevik.kampvuur.network.dto.DagquizOnderlingDto

/**
 * Starts loading because the ViewModel fetches the klassement from init; currentMemberId -1 means
 * no player is known until it is passed in.
 */
data class DagquizLeaderboardUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    /** Geselecteerde periode, standaard `dag`. */
    val periode: String = "dag",
    /** Toont het Onderling-duel in plaats van het klassement. */
    val toonOnderling: Boolean = false,
    val klassement: DagquizKlassementDto? = null,
    val onderling: DagquizOnderlingDto? = null,
    /** memberId van de ingelogde speler. */
    val currentMemberId: Int = -1,
)
