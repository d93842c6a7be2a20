/*
 * Forwards each username edit to the view model; visible in this file only.
 */
package nl.wellevik.kampvuur.ui.login

private class UsernameChangeHandler(private val viewModel: LoginViewModel) : (String) -> Unit {
    override fun invoke(v: String) = viewModel.onUsernameChange(v)
}
