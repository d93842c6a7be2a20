/*
 * Status payload that kotlinx.serialization maps from snake_case JSON fields.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If versie or kluis_bijgewerkt_op is missing, it decodes as null, but both Booleans must be
 * present.
 */
@Serializable
data class DmMijnStatusOut(
    @SerialName("heeft_sleutel") val heeftSleutel: Boolean,
    val versie: Int? = null,
    @SerialName("heeft_kluis") val heeftKluis: Boolean,
    @SerialName("kluis_bijgewerkt_op") val kluisBijgewerktOp: String? = null,
)
