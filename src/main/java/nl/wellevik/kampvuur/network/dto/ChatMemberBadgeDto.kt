/*
 * Holds a chat member badge decoded by kotlinx.serialization.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * emoji and label must be present; a missing image_url key decodes as null.
 */
@Serializable
data class ChatMemberBadgeDto(
    val emoji: String,
    val label: String,
    @SerialName("image_url") val imageUrl: String? = null,
)
