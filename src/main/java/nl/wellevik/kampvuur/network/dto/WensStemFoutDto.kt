package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Gestructureerde foutbody bij een mislukte stem.
 *
 * [ruilbaar] is leeg wanneer het veld ontbreekt.
 */
@Serializable
data class WensStemFoutDto(
    val fout: String,
    val niveau: Int,
    val label: String,
    val maximum: Int,
    @SerialName("zakt_naar") val zaktNaar: Int,
    val melding: String,
    val ruilbaar: List<WensRuilbaarDto> = emptyList(),
)
