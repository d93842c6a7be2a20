/*
 * Models where an event takes place, for JSON via kotlinx.serialization; snake_case keys map to
 * camelCase properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only kind is required; every absent key decodes to its default of null or false.
 */
@Serializable
data class EventPlaceDto(
    val kind: String,
    @SerialName("member_id") val memberId: Int? = null,
    @SerialName("member_name") val memberName: String? = null,
    val name: String? = null,
    val address: String? = null,
    @SerialName("address_from_profile") val addressFromProfile: Boolean = false,
    val area: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    @SerialName("coordinates_from_profile") val coordinatesFromProfile: Boolean = false,
)
