/*
 * Sends queue reads and reorder commands to the API, with every call wrapped by apiCall into an
 * ApiResult; the write methods end with an empty map so callers only get Unit back on success.
 */
package nl.wellevik.kampvuur.data.track

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.data.util.map
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.QueueDto
import nl.wellevik.kampvuur.network.dto.SeedRequest

class QueueRepository(private val api: RetrofitApi) {

    /**
     * Only this method keeps the server's payload, the QueueDto, inside its ApiResult.
     */
    suspend fun getQueue(): ApiResult<QueueDto> = apiCall { api.getQueue() }

    /** Reshuffle the queue into a new play order. */
    suspend fun reshuffle(): ApiResult<Unit> = apiCall { api.reshuffleQueue() }.map { }

    /** Make the server adopt the given shuffle seed. */
    suspend fun adoptSeed(seed: Long): ApiResult<Unit> = apiCall { api.adoptQueueSeed(SeedRequest(seed)) }.map { }

    /**
     * The when covers all four ReorderDirection values, so each direction calls exactly one move
     * endpoint for trackId.
     */
    suspend fun reorder(trackId: Int, direction: ReorderDirection): ApiResult<Unit> = apiCall {
        when (direction) {
            ReorderDirection.TOP -> api.moveToTop(trackId)
            ReorderDirection.BOTTOM -> api.moveToBottom(trackId)
            ReorderDirection.UP -> api.moveUp(trackId)
            ReorderDirection.DOWN -> api.moveDown(trackId)
        }
    }.map { }
}
