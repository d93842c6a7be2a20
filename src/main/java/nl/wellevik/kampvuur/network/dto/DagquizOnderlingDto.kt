package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Onderlinge standen van de dagquiz.
 */
@Serializable
data class DagquizOnderlingDto(
    val standen: List<DagquizOnderlingRijDto>,
)
