/*
 * Drives a login form: typed username and password sit in a private form state, merged with the
 * connectivity observer's online flag into the state the UI reads, and a login click validates the
 * form, calls the session repository and maps each LoginResult case onto the loading, error-flag
 * and message fields.
 */
package nl.wellevik.kampvuur.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.connectivity.ConnectivityObserver
import nl.wellevik.kampvuur.data.session.LoginResult
import nl.wellevik.kampvuur.data.session.SessionRepository

class LoginViewModel(
    private val sessionRepository: SessionRepository,
    connectivityObserver: ConnectivityObserver,
) : ViewModel() {

    private val _formState = MutableStateFlow(LoginUiState())
    /**
     * The form's own isOnline is always overwritten by the observer's latest value; stateIn keeps
     * both sources collected until 5 seconds after the last subscriber leaves.
     */
    val uiState: StateFlow<LoginUiState> = combine(
        _formState,
        connectivityObserver.isOnline(),
    ) { form, isOnline ->
        form.copy(isOnline = isOnline)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), LoginUiState())

    /**
     * Editing either field clears the error flag and message, so a stale error disappears as soon
     * as the user types.
     */
    fun onUsernameChange(username: String) {
        _formState.value = _formState.value.copy(
            username = username,
            hasError = false,
            errorMessage = null,
        )
    }

    fun onPasswordChange(password: String) {
        _formState.value = _formState.value.copy(
            password = password,
            hasError = false,
            errorMessage = null,
        )
    }

    fun onLoginClick() {
        val current = _formState.value
        val username = current.username.trim()
        val password = current.password

        // The username is checked after trimming, the password untrimmed; the online check reads
        // the combined state, so it is only as current as that flow's collection.
        if (username.isBlank() || password.isBlank() || !uiState.value.isOnline) return

        viewModelScope.launch {
            _formState.value = current.copy(isLoading = true, hasError = false, errorMessage = null)
            when (val result = sessionRepository.loginWithPassword(username, password)) {
                is LoginResult.Success -> {
                    // Success only ends loading and leaves the entered fields unchanged.
                    _formState.value = _formState.value.copy(isLoading = false)
                }
                is LoginResult.InvalidCredentials -> {
                    // Wrong credentials empty the password and show a message but leave hasError
                    // false, unlike the Error case below, which sets only hasError.
                    _formState.value = _formState.value.copy(
                        isLoading = false,
                        password = "",
                        errorMessage = ERROR_WRONG_CREDENTIALS,
                    )
                }
                is LoginResult.Error -> {
                    _formState.value = _formState.value.copy(
                        isLoading = false,
                        hasError = true,
                    )
                }
                is LoginResult.LanAccountUnsupported -> {
                    _formState.value = _formState.value.copy(
                        isLoading = false,
                        errorMessage = "Dit account wordt niet ondersteund in de app",
                    )
                }
            }
        }
    }

    private companion object {
        const val ERROR_WRONG_CREDENTIALS = "Dat klopt niet. Probeer het nog eens."
    }
}
