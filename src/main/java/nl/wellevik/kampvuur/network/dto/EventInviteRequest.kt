/*
 * Serializable body carrying one member ID under the JSON key member_id.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EventInviteRequest(
    @SerialName("member_id") val memberId: Int,
)
