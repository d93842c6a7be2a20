/*
 * Holds the request body for creating an event, serialized by kotlinx.serialization with
 * snake_case JSON keys.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Title and startsAt have no defaults, so every caller must pass them; omitted fields mean open
 * signup, no invites, not LAN.
 */
@Serializable
data class EventCreateRequest(
    val title: String?,
    @SerialName("starts_at") val startsAt: String?,
    @SerialName("ends_at") val endsAt: String? = null,
    val location: String? = null,
    val description: String? = null,
    @SerialName("open_signup") val openSignup: Boolean = true,
    @SerialName("invite_member_ids") val inviteMemberIds: List<Int>? = emptyList(),
    @SerialName("is_lan") val isLan: Boolean = false,
    val place: EventPlaceIn? = null,
)
