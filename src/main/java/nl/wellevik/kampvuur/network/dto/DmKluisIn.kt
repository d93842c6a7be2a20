package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Versleutelde DM-kluis zoals die naar de server gaat. `formaat` is de omhulsel-versie,
 * standaard 1.
 */
@Serializable
data class DmKluisIn(
    val ciphertext: String,
    val nonce: String,
    val salt: String,
    val iteraties: Int,
    val formaat: Int = 1,
)
