/*
 * Holds a chat message's decoded delivery status: availability with optional reason, recipient
 * count, and delivered and pending details.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only recipient_count lacks a default, so decoding fails without it; missing lists become empty.
 */
@Serializable
data class ChatMessageDeliveriesDto(
    // Standaard `true` als het `beschikbaar`-veld ontbreekt.
    val beschikbaar: Boolean = true,
    val reden: String? = null,
    val uitleg: String? = null,
    @SerialName("recipient_count") val recipientCount: Int,
    val delivered: List<ChatDeliveryDetailDto> = emptyList(),
    val pending: List<ChatDeliveryDetailDto> = emptyList(),
)
