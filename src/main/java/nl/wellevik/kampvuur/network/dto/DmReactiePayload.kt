package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Inhoud van een DM-reactie: de emoji en het tijdstip waarop die is gezet.
@Serializable
data class DmReactiePayload(
    val v: Int = 1,
    val emoji: String,
    @SerialName("gezet_op") val gezetOp: String,
)
