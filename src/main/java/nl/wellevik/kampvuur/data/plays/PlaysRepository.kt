/*
 * Records plays through RetrofitApi. startPlay opens a play for a track and gives back only its
 * id, which updatePlay then takes to report the seconds listened and whether the play completed.
 */
package nl.wellevik.kampvuur.data.plays

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.StartPlayRequest
import nl.wellevik.kampvuur.network.dto.UpdatePlayRequest

class PlaysRepository(private val api: RetrofitApi) {

    suspend fun startPlay(trackId: Int): ApiResult<Int> =
        when (val r = apiCall { api.startPlay(StartPlayRequest(trackId)) }) {
            is ApiResult.Success -> ApiResult.Success(r.value.id)
            is ApiResult.Failure -> r
        }

    suspend fun updatePlay(playId: Int, secondsListened: Int, completed: Boolean): ApiResult<Unit> =
        when (val r = apiCall { api.updatePlay(playId, UpdatePlayRequest(secondsListened, completed)) }) {
            is ApiResult.Success -> ApiResult.Success(Unit)
            is ApiResult.Failure -> r
        }
}
