/*
 * Holds one party's attendance as decoded from JSON: the attendees plus the caller's own status
 * and auto flags.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys absent from the JSON decode to the defaults given below.
 */
@Serializable
data class LanAttendanceDto(
    @SerialName("party_id")
    val partyId: Int,
    val attendees: List<LanAttendeeDto> = emptyList(),
    @SerialName("my_status")
    val myStatus: String? = null,
    @SerialName("my_auto_enabled")
    val myAutoEnabled: Boolean = false,
    @SerialName("auto_available")
    val autoAvailable: Boolean = false,
)
