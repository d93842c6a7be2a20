package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All three keys are required; only afzenderSleutel is read from a different JSON key.
 */
@Serializable
data class DmKoppelPakketIn(
    val ciphertext: String,
    val nonce: String,
    /** Sleutel van de afzender van het pakket. */
    @SerialName("afzender_sleutel") val afzenderSleutel: String,
)
