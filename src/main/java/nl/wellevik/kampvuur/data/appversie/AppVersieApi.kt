package nl.wellevik.kampvuur.data.appversie

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.AppVersieStatusDto

/**
 * Dunne wrapper rond [RetrofitApi.getAppVersieStatus]. Het resultaat komt als
 * [ApiResult] terug via [apiCall].
 *
 * Het terugval-gedrag "meld niets, start de app gewoon door" leeft NIET hier maar
 * in [AppVersieRepository].
 */
class AppVersieApi(
    private val api: RetrofitApi,
) {

    /**
     * Performs no catching of its own: whatever apiCall does not turn into an ApiResult reaches
     * the caller, which is why controleer wraps this in try/catch.
     */
    suspend fun getStatus(platform: String, versie: String): ApiResult<AppVersieStatusDto> = apiCall {
        api.getAppVersieStatus(platform, versie)
    }
}
