/*
 * Serializable name and total duration in seconds; the duration maps to the JSON key
 * total_duration_seconds.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PersonDurationDto(
    val name: String,
    @SerialName("total_duration_seconds") val totalDurationSeconds: Int,
)
