/*
 * Forwards each new username text to the view model as a module-visible callback.
 */
package nl.wellevik.kampvuur.ui.login

internal class UsernameFieldChangeHandler(private val viewModel: LoginViewModel) : (String) -> Unit {
    override fun invoke(v: String) = viewModel.onUsernameChange(v)
}
