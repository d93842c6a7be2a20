package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A postal address as the server keeps it, with the coordinates it found for it.
 */
@Serializable
data class AddressOut(
    val street: String? = null,
    @SerialName("postal_code") val postalCode: String? = null,
    val city: String? = null,
    val country: String? = null,
    val note: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)
