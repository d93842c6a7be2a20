package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A date of a date poll with the members who can make it; times are null without an own time.
 */
@Serializable
data class DatePollOptionDto(
    val id: Int,
    val date: String,
    @SerialName("start_time") val startTime: String? = null,
    @SerialName("end_time") val endTime: String? = null,
    @SerialName("has_own_time") val hasOwnTime: Boolean = false,
    @SerialName("available_member_ids") val availableMemberIds: List<Int> = emptyList(),
)
