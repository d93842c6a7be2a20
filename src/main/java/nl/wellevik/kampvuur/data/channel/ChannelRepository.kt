/*
 * Wraps the channel list, create, delete and update endpoints of RetrofitApi in apiCall, returning
 * an ApiResult for each. Updates build their body with channelPatchBody instead of a typed request
 * class.
 */
package nl.wellevik.kampvuur.data.channel

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.ChannelCreateRequest
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.OkResponse

class ChannelRepository(private val api: RetrofitApi) {

    suspend fun getChannels(): ApiResult<List<ChannelDto>> = apiCall { api.getChannels() }

    /**
     * besloten defaults to false, so callers that omit it create a channel with besloten false.
     */
    suspend fun createChannel(name: String, hasVoice: Boolean, besloten: Boolean = false): ApiResult<ChannelDto> =
        apiCall { api.createChannel(ChannelCreateRequest(name, hasVoice, besloten)) }

    suspend fun deleteChannel(id: Int): ApiResult<OkResponse> =
        apiCall { api.deleteChannel(id) }

    /**
     * description and icon have no default, so every update must pass them; a null sends JSON null
     * for that field, while name, hasVoice and position left null stay out of the body.
     */
    suspend fun updateChannel(
        id: Int,
        description: String?,
        icon: String?,
        name: String? = null,
        hasVoice: Boolean? = null,
        position: Int? = null,
    ): ApiResult<ChannelDto> =
        apiCall { api.patchChannel(id, channelPatchBody(description, icon, name, hasVoice, position)) }
}
