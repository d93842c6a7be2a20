/*
 * Saves a place draft through the given repository. A draft with a place id goes to wijzigPlek
 * with a body built from the loaded version and the draft; any other draft goes to maakPlek as it
 * is. On failure the busy flag is cleared, an Error event is sent and the draft stays open.
 */
package nl.wellevik.kampvuur.ui.location

import nl.wellevik.kampvuur.data.kaart.KaartLagen
import nl.wellevik.kampvuur.data.kaart.KaartRepository
import nl.wellevik.kampvuur.data.util.ApiResult

internal suspend fun LocationViewModel.bewaarConcept(concept: PlekConcept, repo: KaartRepository) {
    val result = if (concept.plekId != null) {
                val huidig = _uiState.value.plekken.firstOrNull { it.id == concept.plekId }
                repo.wijzigPlek(
                    concept.plekId,
                    KaartLagen.patchBody(
                        huidig?.naam.orEmpty(),
                        huidig?.notitie,
                        huidig?.latitude ?: Double.NaN,
                        huidig?.longitude ?: Double.NaN,
                        concept.naam,
                        concept.notitie,
                        concept.latitude,
                        concept.longitude
                    )
                )
            } else {
                repo.maakPlek(concept.naam, concept.notitie, concept.latitude, concept.longitude)
            }
            when (result) {
                is ApiResult.Success -> {
                    // The returned place moves to the front of the list, replacing any entry with
                    // the same id, and is selected before the awaited reload.
                    _uiState.value = _uiState.value.copy(
                        plekken = listOf(result.value) + _uiState.value.plekken.filter { it.id != result.value.id },
                        gekozenPlekId = result.value.id,
                        concept = null
                    )
                    loadPlekken()
                }
                is ApiResult.Failure -> {
                    wijzigConcept { it.copy(bezigMetOpslaan = false) }
                    _events.trySend(LocationEvent.Error(result.detail ?: "Kon de plek niet opslaan"))
                }
            }
}
