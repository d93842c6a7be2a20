/*
 * Decoded reply with required koppel_id and geldig_seconden; kotlinx.serialization fails decoding
 * if either is missing.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DmKoppelingOut(
    @SerialName("koppel_id") val koppelId: String,
    @SerialName("geldig_seconden") val geldigSeconden: Int,
)
