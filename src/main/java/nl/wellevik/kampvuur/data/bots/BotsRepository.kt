/*
 * Exposes the bot-management endpoints of RetrofitApi as suspend functions, each sending one API
 * call through apiCall so callers get an ApiResult. Request bodies are built here from plain
 * arguments, so callers never construct the request DTOs. The repository keeps no state beyond the
 * api, so its methods can be called in any order.
 */
package nl.wellevik.kampvuur.data.bots

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.BotChannelsUpdateRequest
import nl.wellevik.kampvuur.network.dto.BotCreateRequest
import nl.wellevik.kampvuur.network.dto.BotCreated
import nl.wellevik.kampvuur.network.dto.BotOut
import nl.wellevik.kampvuur.network.dto.BotProfileDto
import nl.wellevik.kampvuur.network.dto.BotRechtDto
import nl.wellevik.kampvuur.network.dto.BotRechtenUpdateRequest

/**
 * Every method must be called from a coroutine, because each one is a suspend function.
 */
class BotsRepository(private val api: RetrofitApi) {
    suspend fun getBotProfile(id: Int): ApiResult<BotProfileDto> = apiCall { api.getBotProfile(id) }
    suspend fun getBots(): ApiResult<List<BotOut>> = apiCall { api.getBots() }
    suspend fun createBot(name: String): ApiResult<BotCreated> = apiCall { api.createBot(BotCreateRequest(name)) }
    /**
     * Rotation returns BotCreated, the same shape that createBot returns.
     */
    suspend fun rotateBot(id: Int): ApiResult<BotCreated> = apiCall { api.rotateBot(id) }
    suspend fun setBotDisabled(id: Int, disabled: Boolean): ApiResult<BotOut> = apiCall { api.setBotDisabled(id, disabled) }
    /**
     * The channel IDs are wrapped unchanged, so an empty list is sent as an empty list.
     */
    suspend fun setBotChannels(id: Int, channelIds: List<Int>): ApiResult<BotOut> = apiCall { api.setBotChannels(id, BotChannelsUpdateRequest(channelIds = channelIds)) }
    suspend fun getRechten(): ApiResult<List<BotRechtDto>> = apiCall { api.getBotRechten() }
    suspend fun setBotRechten(id: Int, rechten: List<String>): ApiResult<BotOut> =
        apiCall { api.setBotRechten(id, BotRechtenUpdateRequest(rechten = rechten)) }
    suspend fun deleteBot(id: Int): ApiResult<Unit> = apiCall { api.deleteBot(id) }
}
