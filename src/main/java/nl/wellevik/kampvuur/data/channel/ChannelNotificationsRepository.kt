/*
 * Exposes the channel notification endpoints of RetrofitApi as suspend functions, each wrapping
 * one api call in apiCall so every result comes back as an ApiResult. The repository holds no
 * state besides api. The three writes (preferences, sluimer set and sluimer delete) return
 * ChannelNotificationsDto, the same type getPreferences reads.
 */
package nl.wellevik.kampvuur.data.channel

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.ChannelNotificationsDto
import nl.wellevik.kampvuur.network.dto.ChannelNotificationsUpdateRequest
import nl.wellevik.kampvuur.network.dto.NotificationAbonneesDto
import nl.wellevik.kampvuur.network.dto.NotificationSoortDto
import nl.wellevik.kampvuur.network.dto.SluimerUpdateRequest

class ChannelNotificationsRepository(private val api: RetrofitApi) {

    /**
     * Only the soorten list of the response is returned; the rest of the response object is
     * dropped inside apiCall.
     */
    suspend fun getSoorten(): ApiResult<List<NotificationSoortDto>> =
        apiCall { api.getNotificationSoorten().soorten }

    suspend fun getPreferences(channelId: Int): ApiResult<ChannelNotificationsDto> =
        apiCall { api.getChannelNotifications(channelId) }

    /**
     * voorkeuren is sent as given inside ChannelNotificationsUpdateRequest; no keys are checked or
     * filled in here.
     */
    suspend fun updatePreferences(channelId: Int, voorkeuren: Map<String, Boolean>): ApiResult<ChannelNotificationsDto> =
        apiCall {
            api.updateChannelNotifications(
                channelId,
                ChannelNotificationsUpdateRequest(voorkeuren)
            )
        }

    suspend fun getAbonnees(channelId: Int, soort: String): ApiResult<NotificationAbonneesDto> =
        apiCall { api.getNotificationAbonnees(channelId, soort) }

    /**
     * uren is passed unchanged in SluimerUpdateRequest; no range check is done here.
     */
    suspend fun updateSluimer(channelId: Int, uren: Int): ApiResult<ChannelNotificationsDto> =
        apiCall { api.updateChannelSluimer(channelId, SluimerUpdateRequest(uren)) }

    suspend fun deleteSluimer(channelId: Int): ApiResult<ChannelNotificationsDto> =
        apiCall { api.deleteChannelSluimer(channelId) }
}
