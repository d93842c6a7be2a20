/*
 * Models a track photo for kotlinx.serialization, mapping snake_case JSON keys such as track_id
 * and photo_url onto camelCase properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only caption has a default, so decoding fails if any other field is missing.
 */
@Serializable
data class TrackPhotoDto(
    val id: Int,
    @SerialName("track_id") val trackId: Int,
    @SerialName("uploaded_by_member_id") val uploadedByMemberId: Int,
    @SerialName("uploaded_by_name") val uploadedByName: String,
    val caption: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("photo_url") val photoUrl: String,
)
