/*
 * Keeps the three compile-time route constants together so callers share identical strings.
 */
package nl.wellevik.kampvuur.ui.navigation

// Route-strings voor Compose-Navigation.
object Destinations {
    const val LOGIN = "login"
    const val PASSWORD_SETUP = "password_setup"
    const val MAIN = "main"
}
