package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Plans a LAN party.
 */
@Serializable
data class LanPartyCreateRequest(
    val label: String? = null,
    @SerialName("start_at") val startAt: String? = null,
    @SerialName("end_at") val endAt: String? = null,
    @SerialName("host_member_id") val hostMemberId: Int? = null,
)
