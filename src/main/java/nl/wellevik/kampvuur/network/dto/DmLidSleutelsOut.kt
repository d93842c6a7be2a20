package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * De sleutels van een lid: zijn huidige sleutel plus historie.
 */
@Serializable
data class DmLidSleutelsOut(
    @SerialName("member_id") val memberId: Int,
    val huidige: DmSleutelOut? = null,
    val geschiedenis: List<DmSleutelOut> = emptyList(),
)
