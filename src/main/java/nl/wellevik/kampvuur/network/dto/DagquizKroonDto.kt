package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Kroon de la dagquiz. */
@Serializable
data class DagquizKroonDto(
    val naam: String,
    @SerialName("week_van") val weekVan: String,
    @SerialName("week_tot") val weekTot: String,
)
