/*
 * Backs the practical-info screen of one party: it loads the info from LanRepository, keeps it
 * fresh and saves edits. Screen state lives in one StateFlow, and every method updates it by
 * copying the current value, while save failures go out once through a buffered event channel.
 * Init starts a visible load and then hands silent refreshes to pollZolangVoorgrond with the
 * foreground flow and a 30-second interval.
 */
package nl.wellevik.kampvuur.ui.lan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.lan.LanRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.util.ApiResult

private const val POLL_INTERVAL_MS = 30_000L

class LanPracticalViewModel(
    private val lanRepository: LanRepository,
    private val partyId: Int,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    private val _uiState = MutableStateFlow(LanPracticalUiState())
    val uiState: StateFlow<LanPracticalUiState> = _uiState.asStateFlow()

    /**
     * Buffered so that onSave's trySend does not suspend, and receiveAsFlow hands each event to a
     * single collector.
     */
    private val _events = Channel<LanPracticalEvent>(Channel.BUFFERED)
    val events: Flow<LanPracticalEvent> = _events.receiveAsFlow()

    init {
        viewModelScope.launch {
            refresh()
            // refresh launches its own coroutine, so polling starts without waiting for the first
            // load to finish.
            pollZolangVoorgrond(voorgrond, POLL_INTERVAL_MS) { refresh(silent = true) }
        }
    }

    /**
     * A silent call skips the loading flag and leaves a failure unshown, so the last loaded data
     * stays on screen.
     */
    fun refresh(silent: Boolean = false) {
        viewModelScope.launch {
            if (!silent) _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            when (val result = lanRepository.getPractical(partyId)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(isLoading = false, practical = result.value)
                is ApiResult.Failure -> if (!silent) _uiState.value = _uiState.value.copy(isLoading = false, error = result.detail ?: "Kon Praktisch niet laden")
            }
        }
    }

    fun onStartEdit() {
        _uiState.value = _uiState.value.copy(isEditing = true)
    }

    fun onCancelEdit() {
        _uiState.value = _uiState.value.copy(isEditing = false)
    }

    fun onSave(address: String, doorsOpenAt: String?, whatToBring: List<String>) {
        viewModelScope.launch {
            when (val result = lanRepository.updatePractical(partyId, address, doorsOpenAt, whatToBring)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(practical = result.value, isEditing = false)
                is ApiResult.Failure -> _events.trySend(LanPracticalEvent.Error(result.detail ?: "Kon niet opslaan"))
            }
        }
    }
}
