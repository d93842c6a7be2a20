/*
 * Serializable body that pairs a client_reactie_id with ciphertext and nonce strings.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * envelop defaults to 1, and kotlinx.serialization leaves it out of the encoded JSON unless
 * encodeDefaults is enabled.
 */
@Serializable
data class DmReactieIn(
    @SerialName("client_reactie_id") val clientReactieId: String,
    val ciphertext: String,
    val nonce: String,
    val envelop: Int = 1,
)
