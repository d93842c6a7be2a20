/*
 * Pairs the van and tot strings with the entries; a missing verjaardagen key decodes as an empty
 * list.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class VerjaardagenOut(
    val van: String,
    val tot: String,
    val verjaardagen: List<VerjaardagDto> = emptyList(),
)
