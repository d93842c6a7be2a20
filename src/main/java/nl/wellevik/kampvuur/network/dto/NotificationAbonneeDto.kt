package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A member subscribed to a notification kind of a channel; isMij marks yourself.
 */
@Serializable
data class NotificationAbonneeDto(
    @SerialName("member_id") val memberId: Int,
    val name: String,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("is_mij") val isMij: Boolean = false,
)
