/*
 * Serializable model whose fields all have defaults, so missing JSON keys decode to an empty list
 * or null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChannelSluimerDto(
    val opties: List<SluimerOptieDto> = emptyList(),
    val tot: String? = null,
    @SerialName("alle_kanalen_tot") val alleKanalenTot: String? = null,
)
