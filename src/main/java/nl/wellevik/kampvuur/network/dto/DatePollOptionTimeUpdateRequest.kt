package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both times are always sent: null clears the option's own time.
 */
@Serializable
data class DatePollOptionTimeUpdateRequest(
    @SerialName("start_time") val startTime: String?,
    @SerialName("end_time") val endTime: String?,
)
