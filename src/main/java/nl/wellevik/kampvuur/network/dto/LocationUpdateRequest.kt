package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/** Wire model for a location update. */
@Serializable
data class LocationUpdateRequest(val latitude: Double, val longitude: Double)
