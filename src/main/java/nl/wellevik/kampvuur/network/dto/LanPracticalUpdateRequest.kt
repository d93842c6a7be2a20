/*
 * Serializable request body with an optional address, coordinates, door-opening time and item
 * list; two fields use snake_case JSON names.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so a caller may fill in any subset of them.
 */
@Serializable
data class LanPracticalUpdateRequest(
    val address: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    @SerialName("doors_open_at") val doorsOpenAt: String? = null,
    @SerialName("what_to_bring") val whatToBring: List<String>? = null,
)
