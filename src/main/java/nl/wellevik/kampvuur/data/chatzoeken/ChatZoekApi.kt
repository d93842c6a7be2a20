/*
 * Wraps two chat REST calls, search and shared items per channel, each run through apiCall so the
 * caller gets an ApiResult.
 */
package nl.wellevik.kampvuur.data.chatzoeken

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.ChatGedeeldItemDto
import nl.wellevik.kampvuur.network.dto.ChatZoekTrefferDto

/**
 * De zoek- en gedeeld-endpoints van de chat, via REST.
 */
class ChatZoekApi(private val api: RetrofitApi) {
    /**
     * channelId may be null and voorId defaults to null, and both are forwarded unchanged.
     */
    suspend fun zoek(
        q: String,
        channelId: Int?,
        voorId: Int? = null,
    ): ApiResult<List<ChatZoekTrefferDto>> = apiCall { api.searchChat(q = q, channelId = channelId, voorId = voorId) }

    /**
     * The soort enum is sent as its queryWaarde value, not as its name.
     */
    suspend fun gedeeld(
        channelId: Int,
        soort: GedeeldSoort,
        voorId: Int? = null,
    ): ApiResult<List<ChatGedeeldItemDto>> =
        apiCall { api.getChatGedeeld(channelId = channelId, soort = soort.queryWaarde, voorId = voorId) }
}
