/*
 * Holds an enabled flag and two string lists for kotlinx.serialization; keys missing from the
 * input decode to true and empty lists.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ListeningHistoryDto(
    val enabled: Boolean = true,
    @SerialName("gevolgen_uitzetten") val gevolgenUitzetten: List<String> = emptyList(),
    @SerialName("gevolgen_aanzetten") val gevolgenAanzetten: List<String> = emptyList()
)
