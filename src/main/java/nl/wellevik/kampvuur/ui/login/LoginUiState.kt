/*
 * Holds the login screen's state; the defaults give an empty, idle, online form with no error.
 */
package nl.wellevik.kampvuur.ui.login

data class LoginUiState(
    val username: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val hasError: Boolean = false,
    val isOnline: Boolean = true,
)
