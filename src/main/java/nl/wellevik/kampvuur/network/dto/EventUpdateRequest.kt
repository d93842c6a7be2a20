package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Changes an event; fields left null are not sent, openSignup always is.
 */
@Serializable
data class EventUpdateRequest(
    val title: String? = null,
    @SerialName("starts_at") val startsAt: String? = null,
    @SerialName("ends_at") val endsAt: String? = null,
    val location: String? = null,
    val description: String? = null,
    @SerialName("open_signup") val openSignup: Boolean,
    @SerialName("is_lan") val isLan: Boolean? = null,
    val place: EventPlaceIn? = null,
)
