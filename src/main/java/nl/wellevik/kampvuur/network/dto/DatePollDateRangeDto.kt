/*
 * Holds a list of weekday numbers and a from/to date range as strings for kotlinx serialization.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys from_date and to_date map to fromDate and toDate; dates are not parsed.
 */
@Serializable
data class DatePollDateRangeDto(
    val weekdays: List<Int>,
    @SerialName("from_date") val fromDate: String,
    @SerialName("to_date") val toDate: String
)
