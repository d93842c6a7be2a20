package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body that serializes as {"member_id": 42} for memberId = 42.
 */
@Serializable
data class ChannelLidToevoegenRequest(
    /** ID van het lid dat aan het kanaal wordt toegevoegd. */
    @SerialName("member_id") val memberId: Int,
)
