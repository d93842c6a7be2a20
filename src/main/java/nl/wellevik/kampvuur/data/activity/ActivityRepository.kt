package nl.wellevik.kampvuur.data.activity

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.ActivityCounterToggleRequest
import nl.wellevik.kampvuur.network.dto.ActivityEventDto
import nl.wellevik.kampvuur.network.dto.ActivityReadStateDto

/**
 * Every call goes through apiCall, so each method returns an ApiResult.
 */
class ActivityRepository(private val api: RetrofitApi) {

    /**
     * Fetches the activity feed. Both filters default to null and are passed to api.getActivity
     * unchanged, so leaving them out is left to that endpoint to handle.
     */
    suspend fun getFeed(before: String? = null, limit: Int? = null): ApiResult<List<ActivityEventDto>> =
        apiCall { api.getActivity(before = before, limit = limit) }

    /** Haalt de ongelezen-status van de activiteitenfeed op. */
    suspend fun getUnread(): ApiResult<ActivityReadStateDto> = apiCall { api.getActivityUnread() }

    /** Markeert de activiteitenfeed als gelezen en geeft de nieuwe leesstatus terug. */
    suspend fun markRead(): ApiResult<ActivityReadStateDto> = apiCall { api.markActivityRead() }

    /** Zet de activiteitenteller aan of uit. */
    suspend fun toggleCounter(enabled: Boolean): ApiResult<ActivityReadStateDto> =
        apiCall { api.toggleActivityCounter(ActivityCounterToggleRequest(enabled)) }
}
