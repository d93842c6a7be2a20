package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Sets when you share your location.
 */
@Serializable
data class LocationModeRequest(
    val mode: LocationMode,
)
