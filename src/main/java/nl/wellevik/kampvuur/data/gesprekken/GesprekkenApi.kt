/*
 * Wraps two Retrofit gesprekken calls in apiCall so callers receive an ApiResult; the class keeps
 * no state beyond the api reference.
 */
package nl.wellevik.kampvuur.data.gesprekken

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.GesprekDto
import nl.wellevik.kampvuur.network.dto.GesprekFavorietDto
import nl.wellevik.kampvuur.network.dto.GesprekFavorietRequest

/** Ruwe API-calls voor gesprekken, verpakt in [ApiResult]. */
class GesprekkenApi(private val api: RetrofitApi) {

    suspend fun getGesprekken(): ApiResult<List<GesprekDto>> =
        apiCall { api.getGesprekken() }

    /**
     * Sends the wanted favoriet flag as a GesprekFavorietRequest body, addressing the target by
     * soort and doelId.
     */
    suspend fun zetFavoriet(soort: String, doelId: Int, favoriet: Boolean): ApiResult<GesprekFavorietDto> =
        apiCall { api.putGesprekFavoriet(soort, doelId, GesprekFavorietRequest(favoriet)) }
}
