package nl.wellevik.kampvuur.data.session

/**
 * Closed set of outcomes, so a `when` over a login result must handle all four cases.
 */
sealed interface LoginResult {
    data object Success : LoginResult

    /** [detail] is de meegegeven foutmelding, of null als die ontbreekt. */
    data class InvalidCredentials(val detail: String?) : LoginResult

    /**
     * A separate outcome from InvalidCredentials, with no detail message.
     */
    data object LanAccountUnsupported : LoginResult

    /** [isNetworkError] geeft aan of de fout door het netwerk kwam. */
    data class Error(val detail: String?, val isNetworkError: Boolean) : LoginResult
}
