package nl.wellevik.kampvuur.data.presence

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.GameActivityRequest
import nl.wellevik.kampvuur.network.dto.GameActivityStatusDto

/** Aanwezigheid (wat je speelt) — wrapt de ruwe REST-calls en mapt naar [ApiResult]. */
class PresenceApi(private val api: RetrofitApi) {

    /** Statussen als memberId → game (lege spellen al weggelaten). */
    suspend fun statusPerLid(): ApiResult<Map<Int, String>> =
        when (val r = apiCall { api.getGameActivity() }) {
            is ApiResult.Success -> ApiResult.Success(PresenceBeleid.statusPerLid(r.value))
            is ApiResult.Failure -> r
        }

    /** Zet mijn spel. */
    suspend fun setMine(game: String): ApiResult<GameActivityStatusDto> =
        apiCall { api.setGameActivity(GameActivityRequest(game)) }
}
