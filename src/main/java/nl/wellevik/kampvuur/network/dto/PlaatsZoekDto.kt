/*
 * Serializable search response with a status string and place results; results default to empty
 * when absent.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlaatsZoekDto(
    val status: String,
    val results: List<PlaatsDto> = emptyList()
)
