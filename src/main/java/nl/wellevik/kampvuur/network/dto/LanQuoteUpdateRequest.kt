package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Partial update body for a LAN quote.
 *
 * Every field is nullable and defaults to null; null fields are left out
 * of the encoded body unless the format encodes defaults.
 */
@Serializable
data class LanQuoteUpdateRequest(
    val text: String? = null,
    @SerialName("said_by_member_id") val saidByMemberId: Int? = null,
    @SerialName("said_by_name")      val saidByName: String? = null,
    @SerialName("party_id")          val partyId: Int? = null,
)
