/*
 * Runs the password-change form: each field edit copies the state with the new value and clears
 * the error message, and submit sends the current and new passwords to the session repository,
 * turning a failure into a message. Logout is handed to the repository on the same scope.
 */
package nl.wellevik.kampvuur.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.session.SessionRepository
import nl.wellevik.kampvuur.data.util.ApiResult

class PasswordSetupViewModel(
    private val sessionRepository: SessionRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(PasswordSetupUiState())
    val uiState: StateFlow<PasswordSetupUiState> = _uiState.asStateFlow()

    fun onCurrentPasswordChange(value: String) {
        _uiState.value = _uiState.value.copy(currentPassword = value, errorMessage = null)
    }

    fun onNewPasswordChange(value: String) {
        _uiState.value = _uiState.value.copy(newPassword = value, errorMessage = null)
    }

    fun onConfirmPasswordChange(value: String) {
        _uiState.value = _uiState.value.copy(confirmPassword = value, errorMessage = null)
    }

    fun onSubmit() {
        val current = _uiState.value
        // canSubmit includes !isLoading, so once a request has set loading, further taps return
        // here.
        if (!current.canSubmit) return

        viewModelScope.launch {
            _uiState.value = current.copy(isLoading = true, errorMessage = null)
            // On success loading stays true and nothing else changes here; on failure the detail
            // text is shown, falling back to a fixed message when it is null.
            when (val result = sessionRepository.setPassword(current.currentPassword, current.newPassword, null)) {
                is ApiResult.Success -> Unit
                is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = result.detail ?: "Kon wachtwoord niet instellen",
                )
            }
        }
    }

    fun logout() {
        viewModelScope.launch { sessionRepository.logout() }
    }
}
