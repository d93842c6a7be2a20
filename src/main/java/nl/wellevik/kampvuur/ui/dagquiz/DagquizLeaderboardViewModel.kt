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

/**
 * ViewModel voor het scorebord. Laadt per periode het klassement of de
 * onderlinge stand en ververst het actieve tabblad stil zolang de app op de
 * voorgrond is.
 */
class DagquizLeaderboardViewModel(
    private val dagquizApi: DagquizApi,
    currentMemberId: Int,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DagquizLeaderboardUiState(currentMemberId = currentMemberId))
    val uiState: StateFlow<DagquizLeaderboardUiState> = _uiState.asStateFlow()

    init {
        loadKlassement(_uiState.value.periode)
        viewModelScope.launch {
            // Silent polls keep the current list and error visible; a failed background refresh
            // never replaces the screen with an error.
            pollZolangVoorgrond(voorgrond, POLL_INTERVAL_MS) {
                val state = _uiState.value
                // The tab and periode are read at each tick, so polling follows the user's latest
                // choice.
                if (state.toonOnderling) loadOnderling(state.periode, silent = true)
                else loadKlassement(state.periode, silent = true)
            }
        }
    }

    /** Wisselen van periode laadt het actieve tabblad opnieuw. */
    fun onSelectPeriode(periode: String) {
        // Selecting the current periode again does nothing, avoiding a reload and clearing of both
        // results.
        if (periode == _uiState.value.periode) return
        // Both results are cleared so a tab switched to later loads for the new periode instead of
        // showing stale data.
        _uiState.value = _uiState.value.copy(periode = periode, klassement = null, onderling = null)
        if (_uiState.value.toonOnderling) loadOnderling(periode) else loadKlassement(periode)
    }

    /** Wissel tussen het klassement en het onderling-duel. */
    fun onKiesTab(toonOnderling: Boolean) {
        _uiState.value = _uiState.value.copy(toonOnderling = toonOnderling)
        val state = _uiState.value
        // Only a missing result is fetched; switching back to a loaded tab shows cached data until
        // the next poll.
        if (toonOnderling && state.onderling == null) loadOnderling(state.periode)
        if (!toonOnderling && state.klassement == null) loadKlassement(state.periode)
    }

    fun retry() {
        val state = _uiState.value
        if (state.toonOnderling) loadOnderling(state.periode) else loadKlassement(state.periode)
    }

    private fun loadKlassement(periode: String, silent: Boolean = false) {
        if (!silent) _uiState.value = _uiState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            val result = dagquizApi.getKlassement(periode = periode)
            // A late response for a periode that is no longer selected is dropped.
            if (periode != _uiState.value.periode) return@launch
            when (result) {
                is ApiResult.Success -> {
                    // Any success ends loading, also a silent one, so a poll can clear a spinner
                    // left by an earlier load.
                    _uiState.value = _uiState.value.copy(isLoading = false, klassement = result.value)
                }
                is ApiResult.Failure -> {
                    // Requests are not cancelled; a late response from an older periode is
                    // ignored above.
                    if (!silent) _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = result.detail ?: "Kon het klassement niet laden",
                    )
                }
            }
        }
    }

    private fun loadOnderling(periode: String, silent: Boolean = false) {
        if (!silent) _uiState.value = _uiState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            val result = dagquizApi.getOnderling(periode = periode)
            if (periode != _uiState.value.periode) return@launch
            when (result) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(isLoading = false, onderling = result.value)
                }
                is ApiResult.Failure -> {
                    if (!silent) _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = result.detail ?: "Kon de onderlinge stand niet laden",
                    )
                }
            }
        }
    }
}

/** Pollinterval van het scorebord zolang de app op de voorgrond is. */
private const val POLL_INTERVAL_MS = 30_000L
