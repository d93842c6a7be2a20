package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/** Nieuwe volgorde van wensen, als lijst van ids. */
@Serializable
data class WensVolgordeRequest(
    val ids: List<Int>,
)
