/*
 * Registers and removes this device's push endpoint, reads the push audience and sends
 * announcements; each method is one stateless Retrofit call wrapped by apiCall into an ApiResult.
 */
package nl.wellevik.kampvuur.data.push

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.AnnounceRequest
import nl.wellevik.kampvuur.network.dto.AnnounceResponse
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.PushAudienceDto
import nl.wellevik.kampvuur.network.dto.PushSubscribeRequest
import nl.wellevik.kampvuur.network.dto.PushSubscribeResponseDto

/** Push: in- en uitschrijven, doelgroep opvragen en aankondigingen versturen. */
class PushRepository(private val api: RetrofitApi) {
    /**
     * The platform is fixed to android and the environment to production, so the caller only
     * supplies the endpoint.
     */
    suspend fun subscribe(endpoint: String): ApiResult<PushSubscribeResponseDto> =
        apiCall {
            api.subscribePush(
                PushSubscribeRequest(
                    platform = PushPlatform.ANDROID,
                    environment = PushEnvironment.PRODUCTION,
                    endpoint = endpoint,
                ),
            )
        }

    /**
     * Only the endpoint is sent, without platform or environment.
     */
    suspend fun unsubscribe(endpoint: String): ApiResult<OkResponse> =
        apiCall { api.unsubscribePush(endpoint) }

    suspend fun getAudience(): ApiResult<PushAudienceDto> = apiCall { api.getPushAudience() }

    /**
     * The platforms list is forwarded as given; for example, listOf(PushPlatform.ANDROID) sends
     * the single key android.
     */
    suspend fun announce(
        title: String,
        body: String,
        platforms: List<String>,
    ): ApiResult<AnnounceResponse> =
        apiCall { api.announcePush(AnnounceRequest(title, body, platforms)) }
}
