package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A saved place on the map.
 */
@Serializable
data class KaartPlekDto(
    val id: Int,
    val naam: String,
    val notitie: String? = null,
    val latitude: Double,
    val longitude: Double,
    @SerialName("created_at") val createdAt: String,
    @SerialName("aangemaakt_door_naam") val aangemaaktDoorNaam: String? = null,
)
