package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The choices a wish form offers, and its length limits.
 */
@Serializable
data class WensKeuzesOut(
    val ernsten: List<WensKeuzeDto> = emptyList(),
    val onderdelen: List<String> = emptyList(),
    val platforms: List<String> = emptyList(),
    val sorteringen: List<WensKeuzeDto> = emptyList(),
    @SerialName("max_titel") val maxTitel: Int = 80,
    @SerialName("max_omschrijving") val maxOmschrijving: Int = 4000,
)
