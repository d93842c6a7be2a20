/*
 * Serializable payload for a named map place with an optional note and coordinates.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class KaartPlekIn(
    val naam: String,
    val notitie: String?,
    val latitude: Double,
    val longitude: Double,
)
