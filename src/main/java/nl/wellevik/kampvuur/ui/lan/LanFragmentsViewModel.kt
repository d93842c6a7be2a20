/*
 * Exposes LAN fragment state as a StateFlow, loading once on creation and then handing silent
 * refreshes to pollZolangVoorgrond with voorgrond and a 30-second interval. Unmarking reloads only
 * when the repository reports success.
 */
package nl.wellevik.kampvuur.ui.lan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.lan.LanRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.util.ApiResult

private const val POLL_INTERVAL_MS = 30_000L

class LanFragmentsViewModel(
    private val lanRepository: LanRepository,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {
    private val _uiState = MutableStateFlow(LanFragmentsUiState())
    val uiState: StateFlow<LanFragmentsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            refresh()
            // refresh launches its own coroutine and returns at once, so polling starts without
            // waiting for the first load.
            pollZolangVoorgrond(voorgrond, POLL_INTERVAL_MS) { refresh(silent = true) }
        }
    }

    fun refresh(silent: Boolean = false) {
        viewModelScope.launch {
            if (!silent) _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // Success replaces the whole state and clears any earlier error; a silent failure
            // leaves the state untouched, so the previous list stays on screen.
            when (val result = lanRepository.getFragments()) {
                is ApiResult.Success -> _uiState.value = LanFragmentsUiState(isLoading = false, fragments = result.value)
                is ApiResult.Failure -> if (!silent) _uiState.value = _uiState.value.copy(isLoading = false, error = result.detail ?: "Kon de fragmenten niet laden")
            }
        }
    }

    fun onUnmark(trackId: Int) {
        viewModelScope.launch {
            if (lanRepository.unmarkFragment(trackId) is ApiResult.Success) refresh()
        }
    }
}
