/*
 * Loads the pending polls through the shared Retrofit API, and apiCall wraps the outcome as an
 * ApiResult success or failure.
 */
package nl.wellevik.kampvuur.data.polls

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.PollDto

/** Polls-gegevens. */
class PollsRepository(private val api: RetrofitApi) {
    suspend fun getPendingPolls(): ApiResult<List<PollDto>> = apiCall { api.getPendingPolls() }
}
