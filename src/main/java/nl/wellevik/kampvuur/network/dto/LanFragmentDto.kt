package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A short LAN fragment from `api/tracks/lan-fragments`.
 */
@Serializable
data class LanFragmentDto(
    val id: Int,
    val title: String,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerialName("added_by_name") val addedByName: String,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
)
