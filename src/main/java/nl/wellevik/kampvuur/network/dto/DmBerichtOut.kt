package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An encrypted private message as the server keeps it; the text and attachment key are in ciphertext.
 */
@Serializable
data class DmBerichtOut(
    val id: Int,
    @SerialName("afzender_id") val afzenderId: Int,
    @SerialName("client_bericht_id") val clientBerichtId: String,
    val ciphertext: String,
    val nonce: String,
    @SerialName("afzender_sleutel_versie") val afzenderSleutelVersie: Int,
    @SerialName("ontvanger_sleutel_versie") val ontvangerSleutelVersie: Int,
    @SerialName("bijlage_id") val bijlageId: Int? = null,
    @SerialName("aangemaakt_op") val aangemaaktOp: String,
    @SerialName("bewerkt_op") val bewerktOp: String? = null,
    @SerialName("verwijderd_op") val verwijderdOp: String? = null,
    val reacties: List<DmReactieOut> = emptyList(),
)
