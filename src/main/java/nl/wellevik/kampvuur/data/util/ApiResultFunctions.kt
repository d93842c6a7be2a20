/*
 * Runs a suspending call and wraps it in ApiResult: HTTP errors keep the status and parsed body,
 * I/O errors are marked as network failures, and serialization errors have no status; other
 * exceptions propagate.
 */
package nl.wellevik.kampvuur.data.util

import java.io.IOException

import kotlinx.serialization.SerializationException

import retrofit2.HttpException

/**
 * Voert een API-aanroep veilig uit en vertaalt Retrofit-fouten naar [ApiResult].
 */
suspend fun <T> apiCall(block: suspend () -> T): ApiResult<T> = try {
    ApiResult.Success(block())
} catch (e: HttpException) {
    val body = parseApiErrorBody(e.response()?.errorBody()?.string())
    ApiResult.Failure(
        statusCode = e.code(),
        detail = body.detail,
        isNetworkError = false,
        foutSleutel = body.foutSleutel,
    )
} catch (e: IOException) {
    ApiResult.Failure(statusCode = null, detail = e.message, isNetworkError = true)
} catch (e: SerializationException) {
    ApiResult.Failure(statusCode = null, detail = e.message, isNetworkError = false)
}

/**
 * Failure is an ApiResult<Nothing>, so it passes through unchanged as any ApiResult<R>, and only
 * successes are transformed.
 */
inline fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
    is ApiResult.Success -> ApiResult.Success(transform(value))
    is ApiResult.Failure -> this
}
