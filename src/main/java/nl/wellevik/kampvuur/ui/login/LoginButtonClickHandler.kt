/*
 * Wraps the view model's login action as a no-argument callback.
 */
package nl.wellevik.kampvuur.ui.login

internal class LoginButtonClickHandler(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() = viewModel.onLoginClick()
}
