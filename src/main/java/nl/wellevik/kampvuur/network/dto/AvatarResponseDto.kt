package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Answer to an avatar upload: the URL of the new avatar.
 */
@Serializable
data class AvatarResponseDto(
    @SerialName("avatar_url") val avatarUrl: String? = null,
)
