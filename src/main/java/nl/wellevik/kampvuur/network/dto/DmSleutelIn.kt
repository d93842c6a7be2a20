/*
 * Request body that carries a public key as publieke_sleutel, plus an optional kluis that defaults
 * to null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DmSleutelIn(
    @SerialName("publieke_sleutel") val publiekeSleutel: String,
    val kluis: DmKluisIn? = null,
)
