/*
 * Serializable result holding van, tot and sessies, with sessies empty when absent.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class F1SessiesOut(
    val van: String,
    val tot: String,
    val sessies: List<F1SessieDto> = emptyList(),
)
