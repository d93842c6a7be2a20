/*
 * Maps the wire key duration_seconds to durationSeconds; title and duration are both required.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrackSummaryDto(
    val title: String,
    @SerialName("duration_seconds") val durationSeconds: Int,
)
