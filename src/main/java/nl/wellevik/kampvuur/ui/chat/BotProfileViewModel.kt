/*
 * Loads one bot's profile from the repository a single time, when the view model is created, and
 * exposes the outcome as a read-only state flow. The state starts as loading with no data or
 * error. It is then replaced in one assignment by either the profile or an error message, with
 * loading switched off in both cases.
 */
package nl.wellevik.kampvuur.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.bots.BotsRepository
import nl.wellevik.kampvuur.data.util.ApiResult

/**
 * Botprofiel: laadt bij het aanmaken het profiel van bot [botId] en publiceert de staat in [uiState].
 */
class BotProfileViewModel(
    private val botsRepository: BotsRepository,
    private val botId: Int,
) : ViewModel() {

    private val _uiState = MutableStateFlow(BotProfileUiState())
    val uiState: StateFlow<BotProfileUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // A failure without detail falls back to a fixed message, so error is never null after
            // a failure.
            when (val result = botsRepository.getBotProfile(botId)) {
                is ApiResult.Success ->
                    _uiState.value = BotProfileUiState(
                        isLoading = false,
                        data = result.value,
                    )
                is ApiResult.Failure ->
                    _uiState.value = BotProfileUiState(
                        isLoading = false,
                        error = result.detail ?: "Kon botprofiel niet laden",
                    )
            }
        }
    }
}
