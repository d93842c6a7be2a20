/*
 * Holds the state of the notification-preferences screen. On creation it loads the available kinds
 * and stored preferences from the repository into a StateFlow. Each toggle is shown at once and
 * then confirmed or rolled back by the save result. A load failure sets the state's error for
 * onRetry, while a save failure is sent once through the event channel.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.notifications.NotificationsRepository
import nl.wellevik.kampvuur.data.util.ApiResult

class AccountNotificationsViewModel(private val repository: NotificationsRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(AccountNotificationsUiState())
    val uiState: StateFlow<AccountNotificationsUiState> = _uiState.asStateFlow()

    /**
     * The buffered channel keeps events until a collector reads them, and receiveAsFlow hands each
     * event to only one collector.
     */
    private val _events = Channel<AccountNotificationsEvent>(Channel.BUFFERED)
    val events: Flow<AccountNotificationsEvent> = _events.receiveAsFlow()

    init {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            // Clearing the error here makes a retry show loading instead of the old message.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            when (val result = repository.getVoorkeuren()) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    soorten = result.value.soorten,
                    voorkeuren = result.value.voorkeuren,
                )
                is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = result.detail ?: "Kon meldingsvoorkeuren niet laden",
                )
            }
        }
    }

    fun onRetry() = load()

    fun onToggle(key: String, value: Boolean) {
        // Toggling to the stored value sends no request; a key with no stored value compares null
        // with the new value, so it always proceeds.
        if (_uiState.value.voorkeuren[key] == value) return
        // A key without a stored value has no previous value; rolling back then removes the key
        // so its default is shown again.
        val previous = _uiState.value.voorkeuren[key]
        // Apply the change optimistically; it is rolled back if saving fails.
        _uiState.value = _uiState.value.copy(
            voorkeuren = _uiState.value.voorkeuren + (key to value),
            savingKeys = _uiState.value.savingKeys + key,
        )
        viewModelScope.launch {
            // Only the changed key is sent, but on success the whole map is replaced by the
            // returned one.
            when (val result = repository.updateVoorkeuren(mapOf(key to value))) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    voorkeuren = result.value.voorkeuren,
                    savingKeys = _uiState.value.savingKeys - key,
                )
                is ApiResult.Failure -> {
                    // Reads the current state at completion, so keys changed by other toggles
                    // meanwhile are kept; for example, a failed true-to-false save puts only this
                    // key back to true.
                    _uiState.value = _uiState.value.copy(
                        voorkeuren = if (previous != null) {
                            _uiState.value.voorkeuren + (key to previous)
                        } else {
                            _uiState.value.voorkeuren - key
                        },
                        savingKeys = _uiState.value.savingKeys - key,
                    )
                    _events.trySend(
                        AccountNotificationsEvent.Error(result.detail ?: "Kon instelling niet opslaan")
                    )
                }
            }
        }
    }
}
