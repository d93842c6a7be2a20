package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Wire-vorm van de backend voor een versleutelde DM-reactie.
@Serializable
data class DmReactieOut(
    val id: Int,
    @SerialName("member_id") val memberId: Int,
    @SerialName("client_reactie_id") val clientReactieId: String,
    val ciphertext: String,
    val nonce: String,
    val envelop: Int = 1,
    @SerialName("aangemaakt_op") val aangemaaktOp: String,
)
