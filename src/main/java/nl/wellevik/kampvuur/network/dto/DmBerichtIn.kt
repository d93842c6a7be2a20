package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Create-body for a DM. Optional [bijlageId] links an attachment to the message.
 */
@Serializable
data class DmBerichtIn(
    @SerialName("client_bericht_id") val clientBerichtId: String,
    val ciphertext: String,
    val nonce: String,
    val envelop: Int = 1,
    @SerialName("afzender_sleutel_versie") val afzenderSleutelVersie: Int,
    @SerialName("ontvanger_sleutel_versie") val ontvangerSleutelVersie: Int,
    @SerialName("bijlage_id") val bijlageId: Int? = null,
)
