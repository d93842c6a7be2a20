package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Answer to an encrypted attachment upload: the id to send with the message.
 */
@Serializable
data class DmBijlageOut(
    val id: Int,
)
