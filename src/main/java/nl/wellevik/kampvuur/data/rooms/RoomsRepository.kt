/*
 * Exposes room operations: each REST call passes through apiCall and comes back as an ApiResult,
 * while live changes come from the shared WebSocket event stream. The subscription path turns one
 * room's raw socket events into RoomUpdate values.
 */
package nl.wellevik.kampvuur.data.rooms

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.WsClient
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.RoomDto
import nl.wellevik.kampvuur.network.dto.RoomStateRequest

class RoomsRepository(
    private val api: RetrofitApi,
    private val wsClient: WsClient,
) {
    suspend fun getRooms(): ApiResult<List<RoomDto>> = apiCall { api.getRooms() }

    suspend fun createRoom(): ApiResult<RoomDto> = apiCall { api.createRoom() }

    suspend fun getRoom(id: Int): ApiResult<RoomDto> = apiCall { api.getRoom(id) }

    suspend fun join(id: Int): ApiResult<RoomDto> = apiCall { api.joinRoom(id) }

    suspend fun leave(id: Int): ApiResult<OkResponse> = apiCall { api.leaveRoom(id) }

    suspend fun setState(
        id: Int,
        trackId: Int?,
        positionSeconds: Int,
        isPlaying: Boolean,
    ): ApiResult<RoomDto> = apiCall {
        api.setRoomState(id, RoomStateRequest(trackId, positionSeconds, isPlaying))
    }

    suspend fun close(id: Int): ApiResult<OkResponse> = apiCall { api.closeRoom(id) }

    fun subscribeUpdates(id: Int): Flow<RoomUpdate> {
        // This topic string is used for subscribe, unsubscribe and filtering alike; for id 5 it is
        // "room:5".
        val topic = "room:$id"
        // The flow subscribes when collection starts and unsubscribes when it ends, including on
        // cancellation, so the topic stays subscribed only while the flow is being collected.
        return wsClient.events
            .onStart { wsClient.subscribe(topic) }
            .onCompletion { wsClient.unsubscribe(topic) }
            .filter { it.topic == topic }
            .mapNotNull { dto ->
                when (dto.type) {
                    "state" -> dto.room?.let { RoomUpdate.State(it) }
                    "closed" -> RoomUpdate.Closed
                    else -> null
                }
            }
    }
}
