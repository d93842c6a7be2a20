package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A member of an album.
 */
@Serializable
data class AlbumLidOut(
    @SerialName("member_id") val memberId: Int,
    val naam: String,
    @SerialName("avatar_url") val avatarUrl: String? = null,
)
