package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Geleverd / ontvangers voor een bericht.
 */
@Serializable
data class ChatDeliveryUpdateDto(
    @SerialName("message_id") val messageId: Int,
    @SerialName("delivered_count") val deliveredCount: Int,
    @SerialName("recipient_count") val recipientCount: Int,
)
