package nl.wellevik.kampvuur.data.youtube

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.YoutubeSearchResponseDto

/**
 * Dunne wrapper rond de YouTube-zoekendpoint. Eén bevoegdheid: het endpoint
 * aanroepen en de fout mappen naar [ApiResult]. Geen regels — die wonen in
 * [YoutubeSearchPolicy].
 */
class YoutubeSearchApi(private val api: RetrofitApi) {

    /**
     * Only calls the endpoint; any error from apiCall comes back as ApiResult.Failure instead of
     * being thrown, so callers branch on the result.
     */
    suspend fun search(query: String): ApiResult<YoutubeSearchResponseDto> =
        apiCall { api.searchYoutube(query) }
}
