/*
 * Holds the password-change form's three fields plus loading and error state, and derives its
 * validation flags through getters, so they are recomputed from the current fields on every read
 * rather than stored.
 */
package nl.wellevik.kampvuur.ui.login

import nl.wellevik.kampvuur.data.session.isReusingCurrentPassword
import nl.wellevik.kampvuur.data.session.meetsPasswordLengthRequirement
import nl.wellevik.kampvuur.data.session.passwordsMatch

data class PasswordSetupUiState(
    val currentPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
) {
    val meetsLengthRequirement: Boolean get() = meetsPasswordLengthRequirement(newPassword)

    val meetsMatchRequirement: Boolean get() = passwordsMatch(newPassword, confirmPassword)

    val reusesCurrentPassword: Boolean get() = isReusingCurrentPassword(currentPassword, newPassword)

    /**
     * Submitting needs a non-blank current password, all three rules passing and no request in
     * flight.
     */
    val canSubmit: Boolean get() = currentPassword.isNotBlank() &&
        meetsLengthRequirement &&
        meetsMatchRequirement &&
        !reusesCurrentPassword &&
        !isLoading
}
