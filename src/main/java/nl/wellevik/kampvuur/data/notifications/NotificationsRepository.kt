/*
 * Exposes the account's notification settings as suspend calls. Each method hands one request to
 * the injected RetrofitApi inside apiCall and returns that call's ApiResult. The three AlleSluimer
 * methods all return AlleSluimerDto, and the two voorkeuren methods return
 * AccountNotificationsDto. No state is kept between calls, so they can be made in any order.
 */
package nl.wellevik.kampvuur.data.notifications

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.AccountNotificationsDto
import nl.wellevik.kampvuur.network.dto.AlleSluimerDto
import nl.wellevik.kampvuur.network.dto.ChannelNotificationsUpdateRequest
import nl.wellevik.kampvuur.network.dto.SluimerUpdateRequest

/**
 * Berichten en meldingen — de slaap- en voorkeurendelen.
 */
class NotificationsRepository(private val api: RetrofitApi) {

    suspend fun getAlleSluimer(): ApiResult<AlleSluimerDto> =
        apiCall { api.getAlleSluimer() }

    /**
     * The uren value is passed on unchecked inside a SluimerUpdateRequest, so any range rule is
     * left to the server.
     */
    suspend fun updateAlleSluimer(uren: Int): ApiResult<AlleSluimerDto> =
        apiCall { api.updateAlleSluimer(SluimerUpdateRequest(uren)) }

    suspend fun deleteAlleSluimer(): ApiResult<AlleSluimerDto> =
        apiCall { api.deleteAlleSluimer() }

    suspend fun getVoorkeuren(): ApiResult<AccountNotificationsDto> =
        apiCall { api.getAccountNotifications() }

    /**
     * The whole map is sent as one ChannelNotificationsUpdateRequest, and its keys are not checked
     * here.
     */
    suspend fun updateVoorkeuren(voorkeuren: Map<String, Boolean>): ApiResult<AccountNotificationsDto> =
        apiCall { api.updateAccountNotifications(ChannelNotificationsUpdateRequest(voorkeuren)) }
}
