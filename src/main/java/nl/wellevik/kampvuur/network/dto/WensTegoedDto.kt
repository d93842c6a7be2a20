/*
 * Serializable wrapper for a list of levels; if niveaus is missing, it decodes as an empty list.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WensTegoedDto(
    val niveaus: List<WensStemniveauDto> = emptyList()
)
