/*
 * Wraps each channel membership and member-management call on RetrofitApi in apiCall, so every
 * method is suspending and returns an ApiResult. No state is held beyond the api, so calls are
 * independent and can come in any order.
 */
package nl.wellevik.kampvuur.data.channel

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.ChannelBeslotenRequest
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.ChannelLedenDto
import nl.wellevik.kampvuur.network.dto.ChannelLidToevoegenRequest
import nl.wellevik.kampvuur.network.dto.ChannelLidmaatschapDto
import nl.wellevik.kampvuur.network.dto.ChannelLidmaatschapRequest

class ChannelLidmaatschapRepository(private val api: RetrofitApi) {

    /**
     * A single call covers both joining and leaving; the direction is chosen only by lid.
     */
    suspend fun zetLidmaatschap(channelId: Int, lid: Boolean): ApiResult<ChannelLidmaatschapDto> =
        apiCall { api.zetChannelLidmaatschap(channelId, ChannelLidmaatschapRequest(lid)) }

    suspend fun getLeden(channelId: Int): ApiResult<ChannelLedenDto> =
        apiCall { api.getChannelLeden(channelId) }

    /**
     * The memberId travels inside a request object here, unlike verwijderLid, which passes it
     * straight to the api.
     */
    suspend fun voegLidToe(channelId: Int, memberId: Int): ApiResult<ChannelLidmaatschapDto> =
        apiCall { api.voegChannelLidToe(channelId, ChannelLidToevoegenRequest(memberId)) }

    suspend fun verwijderLid(channelId: Int, memberId: Int): ApiResult<ChannelLidmaatschapDto> =
        apiCall { api.verwijderChannelLid(channelId, memberId) }

    /**
     * Unlike the member calls, this one returns the updated ChannelDto.
     */
    suspend fun zetBesloten(channelId: Int, besloten: Boolean): ApiResult<ChannelDto> =
        apiCall { api.zetChannelBesloten(channelId, ChannelBeslotenRequest(besloten)) }
}
