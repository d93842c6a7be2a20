package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request-body voor het melden van een dagquizvraag, met de reden van de melding.
 */
@Serializable
data class DagquizMeldenRequest(
    @SerialName("vraag_id") val vraagId: Int,
    val reden: String,
)
