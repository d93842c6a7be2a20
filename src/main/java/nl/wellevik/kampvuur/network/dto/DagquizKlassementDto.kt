/*
 * Decoded leaderboard: a periode, its stand rows, and a kroon that may be absent and then decodes
 * as null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class DagquizKlassementDto(
    val periode: String,
    val stand: List<DagquizKlassementRijDto>,
    val kroon: DagquizKroonDto? = null,
)
