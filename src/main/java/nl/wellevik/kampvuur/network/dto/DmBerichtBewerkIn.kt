package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/** Edit-body for a DM: the new body fields only. */
@Serializable
data class DmBerichtBewerkIn(
    val ciphertext: String,
    val nonce: String,
)
