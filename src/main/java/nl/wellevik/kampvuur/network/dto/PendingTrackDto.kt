/*
 * Models one pending track entry, mapping snake_case serialized keys onto Kotlin properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, a missing youtube_video_id becomes null and a missing can_delete becomes false,
 * while the other fields are required.
 */
@Serializable
data class PendingTrackDto(
    val id: Int,
    @SerialName("youtube_video_id") val youtubeVideoId: String? = null,
    @SerialName("requested_by_name") val requestedByName: String,
    @SerialName("requested_at") val requestedAt: String,
    @SerialName("can_delete") val canDelete: Boolean = false,
)
