/*
 * Declares the server calls and local failure reporting that location sharing depends on; ping and
 * status both return the sharing status.
 */
package nl.wellevik.kampvuur.location

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.LocationStatusDto

/** Backend operations used for location sharing. */
interface LocationSharingBackend {
    suspend fun status(): ApiResult<LocationStatusDto>
    suspend fun ping(latitude: Double, longitude: Double): ApiResult<LocationStatusDto>
    fun clearLocalFailure()
    fun reportLocalFailure(reason: String)
}
