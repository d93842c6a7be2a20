/*
 * Deletes a place and removes it from the local list and the selection at once, before loadPlekken
 * fetches the server's list; a failure changes no state and only sends an Error event.
 */
package nl.wellevik.kampvuur.ui.location

import nl.wellevik.kampvuur.data.kaart.KaartRepository
import nl.wellevik.kampvuur.data.util.ApiResult

internal suspend fun LocationViewModel.wisPlek(repo: KaartRepository, plekId: Int) {
    when (val result = repo.verwijderPlek(plekId)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        plekken = _uiState.value.plekken.filter { it.id != plekId },
                        gekozenPlekId = null
                    )
                    loadPlekken()
                }
                is ApiResult.Failure -> _events.trySend(
                    LocationEvent.Error(result.detail ?: "Kon de plek niet verwijderen")
                )
            }
}
