/*
 * Carries one month's count of added tracks, decoded from JSON whose count key is tracks_added.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ByMonthEntryDto(
    val month: Int,
    val label: String,
    @SerialName("tracks_added") val tracksAdded: Int,
)
