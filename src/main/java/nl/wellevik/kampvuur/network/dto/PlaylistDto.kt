/*
 * Describes one playlist decoded from JSON via kotlinx.serialization, with snake_case keys mapped
 * to properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only track_count may be absent from the JSON; it then decodes as 0.
 */
@Serializable
data class PlaylistDto(
    val id: Int,
    val name: String,
    @SerialName("created_by_member_id") val createdByMemberId: Int,
    @SerialName("created_by_name") val createdByName: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("track_count") val trackCount: Int = 0,
)
