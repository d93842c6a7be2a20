/*
 * Wraps the location endpoints of the network API in ApiResult-returning suspend calls and tracks
 * one nullable failure reason, exposed as a StateFlow. postLocation overwrites that reason after
 * every upload: null on success, or the server detail or a fixed Dutch fallback on failure.
 * setMode and claimDevice clear it only on success. The LocationSharingBackend methods status and
 * ping delegate to getMyStatus and postLocation, so pings update the same failure state.
 */
package nl.wellevik.kampvuur.data.location

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.location.LocationSharingBackend
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.LocationMemberDto
import nl.wellevik.kampvuur.network.dto.LocationMode
import nl.wellevik.kampvuur.network.dto.LocationModeRequest
import nl.wellevik.kampvuur.network.dto.LocationRefreshDto
import nl.wellevik.kampvuur.network.dto.LocationStatusDto
import nl.wellevik.kampvuur.network.dto.LocationUpdateRequest

class LocationRepository(
    private val api: RetrofitApi,
) : LocationSharingBackend {
    /**
     * Null means no known failure. Local reports and server results both write here, so the latest
     * writer wins.
     */
    private val _lastFailureReason = MutableStateFlow<String?>(null)
    val lastFailureReason: StateFlow<String?> = _lastFailureReason.asStateFlow()

    override fun reportLocalFailure(reason: String) {
        _lastFailureReason.value = reason
    }

    override fun clearLocalFailure() {
        _lastFailureReason.value = null
    }

    suspend fun getMyStatus(): ApiResult<LocationStatusDto> =
        apiCall { api.getMyLocationStatus() }

    suspend fun setMode(
        mode: LocationMode,
    ): ApiResult<LocationStatusDto> =
        apiCall { api.setLocationMode(LocationModeRequest(mode)) }.also {
            // A failed mode change leaves any earlier failure reason in place.
            if (it is ApiResult.Success) {
                clearLocalFailure()
            }
        }

    suspend fun postLocation(
        latitude: Double,
        longitude: Double,
    ): ApiResult<LocationStatusDto> =
        apiCall { api.postLocation(LocationUpdateRequest(latitude, longitude)) }.also {
            // Unlike setMode, a failure here replaces the stored reason, so observers always see
            // the latest upload outcome.
            _lastFailureReason.value =
                when (it) {
                    is ApiResult.Success -> null
                    is ApiResult.Failure ->
                        it.detail ?: "Kon locatie niet doorgeven"
                }
        }

    suspend fun claimDevice(): ApiResult<LocationStatusDto> =
        apiCall { api.claimLocationDevice() }.also {
            if (it is ApiResult.Success) {
                clearLocalFailure()
            }
        }

    suspend fun getMemberLocations(): ApiResult<List<LocationMemberDto>> =
        apiCall { api.getLocations() }

    suspend fun requestRefresh(memberId: Int): ApiResult<LocationRefreshDto> =
        apiCall { api.refreshMemberLocation(memberId) }

    override suspend fun status(): ApiResult<LocationStatusDto> = getMyStatus()

    override suspend fun ping(latitude: Double, longitude: Double): ApiResult<LocationStatusDto> =
        postLocation(latitude, longitude)
}
