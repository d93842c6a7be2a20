package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The place of an event; kind is one of [PlaceKind], the other fields depend on it.
 */
@Serializable
data class EventPlaceIn(
    val kind: String,
    @SerialName("member_id") val memberId: Int? = null,
    val name: String? = null,
    val address: String? = null,
    val area: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)
