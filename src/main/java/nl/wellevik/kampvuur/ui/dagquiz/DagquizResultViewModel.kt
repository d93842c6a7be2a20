/*
 * Holds the result screen's state in one flow that every handler updates by copying the current
 * value. The result loads as soon as the ViewModel is built and loads again on retry. Reporting
 * takes two steps: a question's id is first stored as the open dialog, and confirming then reads
 * that id back from the state. Reported ids build up across the ViewModel's lifetime and block the
 * dialog for those questions.
 */
package nl.wellevik.kampvuur.ui.dagquiz

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.dagquiz.DagquizApi
import nl.wellevik.kampvuur.data.util.ApiResult

// ViewModel van het resultaatscherm: laadt de uitslag eenmalig, meldt een vraag
// als onjuist en stuurt de deel-sheet aan.
class DagquizResultViewModel(
    private val dagquizApi: DagquizApi,
) : ViewModel() {
    private val _uiState = MutableStateFlow(DagquizResultUiState())
    val uiState: StateFlow<DagquizResultUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun retry() = load()

    /** Opent het meld-dialoog voor een vraag, tenzij die al gemeld is. */
    fun onMeldKnopGeklikt(vraagId: Int) {
        // A question that is already marked as reported does not open the dialog again.
        if (vraagId in _uiState.value.gemeldeVraagIds) return
        _uiState.value = _uiState.value.copy(meldDialoogVoorVraagId = vraagId)
    }

    fun onMeldDialoogSluiten() {
        _uiState.value = _uiState.value.copy(meldDialoogVoorVraagId = null)
    }

    /**
     * Definitieve bevestiging vanuit het dialoog: verbergt het dialoog en meldt.
     * Een 409 van de backend telt ook als gemeld.
     */
    fun onMeldBevestigd(reden: String) {
        // If no dialog is open there is no question to report, so a confirmation that arrives
        // after the dialog was closed is ignored.
        val vraagId = _uiState.value.meldDialoogVoorVraagId ?: return
        // The dialog closes before the network call starts, and its id is already captured in
        // vraagId for the coroutine.
        _uiState.value = _uiState.value.copy(meldDialoogVoorVraagId = null)

        viewModelScope.launch {
            // Only success or a 409 status marks the question; any other failure shows no error
            // and leaves it unmarked, so it can be reported again.
            when (val result = dagquizApi.meld(vraagId, reden)) {
                is ApiResult.Success -> markGemeld(vraagId)
                is ApiResult.Failure ->
                    if (result.statusCode == 409) markGemeld(vraagId)
            }
        }
    }

    private fun markGemeld(vraagId: Int) {
        // This reads the current state when the call completes, so reports that finish in any
        // order keep each other's ids.
        _uiState.value = _uiState.value.copy(gemeldeVraagIds = _uiState.value.gemeldeVraagIds + vraagId)
    }

    fun onDeelKnopGeklikt() {
        _uiState.value = _uiState.value.copy(deelSheetOpen = true)
    }

    fun onDeelSheetGesloten() {
        _uiState.value = _uiState.value.copy(deelSheetOpen = false)
    }

    private fun load() {
        // Setting isLoading and clearing the old error before the launch lets a retry replace an
        // error screen at once.
        _uiState.value = _uiState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            when (val result = dagquizApi.getUitslag()) {
                is ApiResult.Success ->
                    _uiState.value = _uiState.value.copy(isLoading = false, uitslag = result.value)
                is ApiResult.Failure ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = result.detail ?: "Kon de uitslag niet laden",
                    )
            }
        }
    }
}
