package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Changes a LAN party; every field is sent, a null one as null.
 */
@Serializable
data class LanPartyUpdateRequest(
    val label: String?,
    @SerialName("start_at") val startAt: String?,
    @SerialName("end_at") val endAt: String?,
    @SerialName("host_member_id") val hostMemberId: Int?,
)
