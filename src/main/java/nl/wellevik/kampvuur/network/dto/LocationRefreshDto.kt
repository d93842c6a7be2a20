/*
 * Holds a location refresh result decoded by kotlinx.serialization, with every field defaulted.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode; lastSeenAt reads the JSON key last_seen_at.
 */
@Serializable
data class LocationRefreshDto(
    val sent: Boolean = false,
    val reason: String? = null,
    @SerialName("last_seen_at") val lastSeenAt: String? = null
)
