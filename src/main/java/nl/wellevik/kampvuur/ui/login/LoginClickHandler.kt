/*
 * Wraps the view model's login action as a callback visible only in this file.
 */
package nl.wellevik.kampvuur.ui.login

private class LoginClickHandler(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() = viewModel.onLoginClick()
}
