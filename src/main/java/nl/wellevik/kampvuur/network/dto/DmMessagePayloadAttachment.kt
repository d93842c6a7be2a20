/*
 * Defines one message-payload attachment as a data class that kotlinx.serialization can encode and
 * decode.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails if naam, type, sleutel or blokken is missing, while breedte, hoogte and miniatuur
 * default to null.
 */
@Serializable
data class DmMessagePayloadAttachment(
    val naam: String,
    val type: String,
    val breedte: Int? = null,
    val hoogte: Int? = null,
    val sleutel: String,
    val blokken: Int,
    val miniatuur: String? = null,
)
