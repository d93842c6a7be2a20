/*
 * Loads today's quiz visibly when the ViewModel is built and on reload, and refreshes it in the
 * background through pollZolangVoorgrond, which gets the foreground flow, interval and clock
 * passed straight through. Both paths share laad, but only visible loads report errors.
 */
package nl.wellevik.kampvuur.ui.dagquiz

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.dagquiz.DagquizApi
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.util.ApiResult

/** Ververstinterval van de dagquiz: 15 minuten. */
private const val POLL_INTERVAL_MS = 15 * 60 * 1000L

/** Ververst de dagquiz met een vaste timer zolang de app op de voorgrond is. */
class DagquizStartViewModel(
    private val dagquizApi: DagquizApi,
    private val voorgrond: StateFlow<Boolean>,
    private val klok: () -> Long = System::currentTimeMillis,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DagquizStartUiState())
    val uiState: StateFlow<DagquizStartUiState> = _uiState.asStateFlow()

    init {
        reload()

        viewModelScope.launch {
            // The interval is 15 × 60 × 1000 = 900000 ms. Polls run silently, so a failed refresh
            // keeps the quiz already shown instead of replacing it with an error.
            pollZolangVoorgrond(voorgrond, POLL_INTERVAL_MS, klok) { laad(silent = true) }
        }
    }

    fun reload() {
        _uiState.value = _uiState.value.copy(isLoading = true, error = null)
        viewModelScope.launch { laad(silent = false) }
    }

    private suspend fun laad(silent: Boolean) {
        // A success does not touch error, so a successful silent poll after a failed reload leaves
        // the error message set beside the new data.
        when (val result = dagquizApi.getVandaag()) {
            is ApiResult.Success -> _uiState.value = _uiState.value.copy(isLoading = false, vandaag = result.value)
            is ApiResult.Failure -> if (!silent) {
                _uiState.value =
                    _uiState.value.copy(isLoading = false, error = result.detail ?: "Kon de dagquiz niet laden")
            }
        }
    }
}
