/*
 * Reads and requests channel summaries from the backend, passing each API call through apiCall and
 * returning its ApiResult.
 */
package nl.wellevik.kampvuur.data.samenvatting

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.SamenvattingOut

class SamenvattingRepository(
    private val api: RetrofitApi,
) {
    /**
     * A null niveau, the default, is passed unchanged to getSamenvatting.
     */
    suspend fun get(channelId: Int, niveau: Int? = null): ApiResult<SamenvattingOut> =
        apiCall { api.getSamenvatting(channelId, niveau) }

    suspend fun request(channelId: Int): ApiResult<SamenvattingOut> =
        apiCall { api.requestSamenvatting(channelId) }
}
