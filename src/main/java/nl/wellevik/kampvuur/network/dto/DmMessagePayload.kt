package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * De inhoud van een privébericht.
 * `antwoord_op`, `bijlage` en `bewerkt_op` zijn optioneel en standaard null.
 */
@Serializable
data class DmMessagePayload(
    val v: Int = 1,
    val tekst: String,
    @SerialName("verzonden_op") val verzondenOp: String,
    @SerialName("antwoord_op") val antwoordOp: String? = null,
    val bijlage: DmMessagePayloadAttachment? = null,
    @SerialName("bewerkt_op") val bewerktOp: String? = null,
)
