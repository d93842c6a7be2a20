/*
 * Forwards each voice request to one RetrofitApi method through apiCall, so every result comes
 * back as an ApiResult. The repository keeps no state and passes its arguments through unchanged.
 */
package nl.wellevik.kampvuur.data.voice

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.VoiceChannelDto
import nl.wellevik.kampvuur.network.dto.VoicePresenceDto
import nl.wellevik.kampvuur.network.dto.VoiceTokenDto

class VoiceRepository(private val api: RetrofitApi) {
    suspend fun getChannels(): ApiResult<List<VoiceChannelDto>> = apiCall { api.getVoiceChannels() }
    suspend fun getPresence(): ApiResult<VoicePresenceDto> = apiCall { api.getVoicePresence() }
    /**
     * The channelId goes straight to getVoiceToken and is not checked here.
     */
    suspend fun getToken(channelId: Int): ApiResult<VoiceTokenDto> =
        apiCall { api.getVoiceToken(channelId) }

    /**
     * Actie op een ander lid in het spraakkanaal.
     */
    suspend fun mute(channelId: Int, memberId: Int): ApiResult<OkResponse> =
        apiCall { api.muteVoiceParticipant(channelId, memberId) }

    /**
     * Takes channelId then memberId, the same order as mute, and forwards both to
     * kickVoiceParticipant.
     */
    suspend fun kick(channelId: Int, memberId: Int): ApiResult<OkResponse> =
        apiCall { api.kickVoiceParticipant(channelId, memberId) }
}
