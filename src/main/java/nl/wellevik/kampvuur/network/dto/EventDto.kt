/*
 * Holds one event decoded from JSON by kotlinx.serialization, mapping snake_case keys to
 * properties and using the defaults when optional keys are missing.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys without a default (id, title, starts_at, created_by_member_id, created_by_name, created_at)
 * must be present or decoding throws; timestamps stay unparsed strings.
 */
@Serializable
data class EventDto(
    val id: Int,
    val title: String,
    @SerialName("starts_at") val startsAt: String,
    @SerialName("ends_at") val endsAt: String? = null,
    val location: String? = null,
    val description: String? = null,
    @SerialName("open_signup") val openSignup: Boolean = true,
    @SerialName("is_lan") val isLan: Boolean = false,
    @SerialName("lan_party_id") val lanPartyId: Int? = null,
    @SerialName("from_date_poll_id") val fromDatePollId: Int? = null,
    @SerialName("created_by_member_id") val createdByMemberId: Int,
    @SerialName("created_by_name") val createdByName: String,
    @SerialName("created_at") val createdAt: String,
    val attendees: List<EventAttendeeDto> = emptyList(),
    val place: EventPlaceDto? = null,
)
