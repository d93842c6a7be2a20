package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Versleutelde DM-kluis zoals de server die teruggeeft. `kdf` is standaard "pbkdf2-sha256";
 * `bijgewerkt_op` is het moment van de laatste wijziging.
 */
@Serializable
data class DmKluisOut(
    val ciphertext: String,
    val nonce: String,
    val salt: String,
    val kdf: String = "pbkdf2-sha256",
    val iteraties: Int,
    val formaat: Int = 1,
    @SerialName("bijgewerkt_op")
    val bijgewerktOp: String,
)
