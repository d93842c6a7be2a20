package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Upcoming LAN party and its date poll, either of which may be absent. */
@Serializable
data class LanUpcomingDto(
    val party: LanPartyDto? = null,
    @SerialName("date_poll") val datePoll: DatePollDto? = null,
)
