package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unread mentions; a null badgeCount means the server does not know.
 */
@Serializable
data class MentionsUnreadDto(
    @SerialName("badge_count") val badgeCount: Int? = null,
)
