/*
 * Serializable payload of rows and two counts; any missing key falls back to an empty list or
 * zero.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WensNieuwsOut(
    val regels: List<WensNieuwsRegelDto> = emptyList(),
    val meer: Int = 0,
    @SerialName("nieuw_sinds_bezoek") val nieuwSindsBezoek: Int = 0,
)
