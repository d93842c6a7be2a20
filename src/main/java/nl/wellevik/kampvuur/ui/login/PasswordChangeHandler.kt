/*
 * Forwards each password edit to the view model; visible in this file only.
 */
package nl.wellevik.kampvuur.ui.login

private class PasswordChangeHandler(private val viewModel: LoginViewModel) : (String) -> Unit {
    override fun invoke(v: String) = viewModel.onPasswordChange(v)
}
