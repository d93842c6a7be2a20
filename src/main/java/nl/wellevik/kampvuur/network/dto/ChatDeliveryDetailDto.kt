/*
 * Decodes one member's delivery record for a chat message; a missing delivered_at key decodes as
 * null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatDeliveryDetailDto(
    @SerialName("member_id") val memberId: Int,
    @SerialName("member_name") val memberName: String,
    @SerialName("delivered_at") val deliveredAt: String? = null,
)
