package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * A place: coordinates are required, all descriptive fields are optional.
 */
@Serializable
data class PlaatsDto(
    val latitude: Double,
    val longitude: Double,
    val name: String? = null,
    val address: String? = null,
    val area: String? = null,
    val full: String? = null,
    val category: String? = null,
)
