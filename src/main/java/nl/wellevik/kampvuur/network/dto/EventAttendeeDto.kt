/*
 * Serializable record of one event attendee, with member_id and member_name read from snake_case
 * JSON keys.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EventAttendeeDto(
    @SerialName("member_id") val memberId: Int,
    @SerialName("member_name") val memberName: String,
    val status: String,
)
