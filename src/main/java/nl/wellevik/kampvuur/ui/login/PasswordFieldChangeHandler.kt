/*
 * Forwards each new password text to the view model as a module-visible callback.
 */
package nl.wellevik.kampvuur.ui.login

internal class PasswordFieldChangeHandler(private val viewModel: LoginViewModel) : (String) -> Unit {
    override fun invoke(v: String) = viewModel.onPasswordChange(v)
}
