package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Marks a private conversation read up to and including a message.
 */
@Serializable
data class DmGelezenIn(
    @SerialName("tot_bericht_id") val totBerichtId: Int,
)
