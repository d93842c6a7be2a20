/*
 * Immutable result-screen state: starts loading, then holds the outcome or an error, plus
 * report-dialog and share-sheet flags.
 */
package nl.wellevik.kampvuur.ui.dagquiz

import nl.wellevik.kampvuur.network.dto.DagquizUitslagDto

data class DagquizResultUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val uitslag: DagquizUitslagDto? = null,
    val gemeldeVraagIds: Set<Int> = emptySet(),
    val meldDialoogVoorVraagId: Int? = null,
    val deelSheetOpen: Boolean = false,
)
