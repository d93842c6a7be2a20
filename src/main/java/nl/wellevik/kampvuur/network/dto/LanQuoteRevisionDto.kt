package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An earlier version of a LAN quote.
 */
@Serializable
data class LanQuoteRevisionDto(
    val text: String,
    @SerialName("created_at") val createdAt: String,
)
