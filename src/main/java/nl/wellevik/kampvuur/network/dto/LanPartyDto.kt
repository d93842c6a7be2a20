package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A LAN party; status is for example "live" or "done".
 */
@Serializable
data class LanPartyDto(
    val id: Int,
    val status: String,
    @SerialName("host_member_id") val hostMemberId: Int? = null,
    val label: String = "",
    @SerialName("start_at") val startAt: String = "",
)
