package nl.wellevik.kampvuur.data.session

/**
 * Inclusive minimum: a 12-character password passes and an 11-character one fails.
 */
const val MIN_PASSWORD_LENGTH = 12

/** Client-side lengte-check voor een nieuw wachtwoord. */
fun meetsPasswordLengthRequirement(password: String): Boolean = password.length >= MIN_PASSWORD_LENGTH

/**
 * An empty new password never counts as matching, even when both fields are empty.
 */
fun passwordsMatch(newPassword: String, confirmPassword: String): Boolean =
    newPassword.isNotEmpty() && newPassword == confirmPassword

/**
 * Geeft true als het nieuwe wachtwoord gelijk is aan het huidige
 * wachtwoord; zonder bekend huidig wachtwoord altijd false.
 */
fun isReusingCurrentPassword(currentPassword: String?, newPassword: String): Boolean =
    currentPassword != null && newPassword.isNotEmpty() && newPassword == currentPassword
