package nl.wellevik.kampvuur.data.util

/**
 * Het resultaat van een API-aanroep.
 */
sealed interface ApiResult<out T> {
    data class Success<T>(val value: T) : ApiResult<T>

    /**
     * A null statusCode means no HTTP response was received.
     */
    data class Failure(
        val statusCode: Int?,
        val detail: String?,
        val isNetworkError: Boolean,
        /** Machineleesbare fout uit een object-`detail` (`{ melding, fout }`). */
        val foutSleutel: String? = null,
    ) : ApiResult<Nothing>
}
