package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The read state after marking a private conversation read.
 */
@Serializable
data class DmGelezenOut(
    @SerialName("laatst_gelezen_bericht_id") val laatstGelezenBerichtId: Int? = null,
)
