/*
 * Serializable record whose snake_case JSON keys map to camelCase properties through SerialName.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FailedDownloadDto(
    val id: Int,
    val title: String,
    @SerialName("youtube_video_id") val youtubeVideoId: String? = null,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerialName("added_by_name") val addedByName: String,
    val status: String,
)
