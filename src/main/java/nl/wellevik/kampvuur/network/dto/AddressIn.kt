package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A postal address as sent under `address`; fields left null are not sent.
 */
@Serializable
data class AddressIn(
    val street: String? = null,
    @SerialName("postal_code") val postalCode: String? = null,
    val city: String? = null,
    val country: String? = null,
    val note: String? = null,
)
