/*
 * Holds one track history record decoded from JSON by kotlinx.serialization, mapping snake_case
 * keys to camelCase properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys for properties with a null default may be absent; the other keys are required, so decoding
 * fails if one is missing.
 */
@Serializable
data class TrackHistoryEntryDto(
    val id: Int,
    val title: String,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerialName("added_by_name") val addedByName: String,
    @SerialName("added_at") val addedAt: String,
    @SerialName("removed_at") val removedAt: String? = null,
    @SerialName("removed_reason") val removedReason: String? = null,
    @SerialName("removal_impersonation_note") val removalImpersonationNote: String? = null,
)
