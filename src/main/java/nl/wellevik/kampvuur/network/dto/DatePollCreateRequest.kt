/*
 * Request body for creating a date poll, with @SerialName mapping the Kotlin properties to
 * snake_case JSON keys.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Dates and times stay plain strings, and optionTimes, unlike the other lists, cannot be null.
 */
@Serializable
data class DatePollCreateRequest(
    val question: String?,
    val dates: List<String>? = emptyList(),
    @SerialName("date_ranges") val dateRanges: List<DatePollDateRangeDto>? = emptyList(),
    @SerialName("default_start_time") val defaultStartTime: String? = null,
    @SerialName("default_end_time") val defaultEndTime: String? = null,
    @SerialName("option_times") val optionTimes: List<DatePollOptionTimeDto> = emptyList(),
    val location: String? = null,
)
