package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A member's last shared location; placeLabel is filled in by the app, not sent.
 */
@Serializable
data class LocationMemberDto(
    @SerialName("member_id") val memberId: Int,
    val name: String,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    val latitude: Double,
    val longitude: Double,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("last_seen_at") val lastSeenAt: String? = null,
    val stale: Boolean = false,
    @Transient val placeLabel: String? = null,
)
