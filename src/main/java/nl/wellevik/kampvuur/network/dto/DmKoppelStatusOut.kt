/*
 * Decoded status reply: klaar is required, while ciphertext, nonce and afzender_sleutel default to
 * null when absent.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DmKoppelStatusOut(
    val klaar: Boolean,
    val ciphertext: String? = null,
    val nonce: String? = null,
    @SerialName("afzender_sleutel") val afzenderSleutel: String? = null,
)
