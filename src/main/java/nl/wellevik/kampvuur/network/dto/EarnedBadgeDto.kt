/*
 * Holds one earned badge decoded from JSON by kotlinx.serialization, mapping snake_case keys to
 * camelCase properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only key, label and emoji are required; every other field defaults to null, so payloads without
 * those keys still decode.
 */
@Serializable
data class EarnedBadgeDto(
    val key: String,
    val label: String,
    val emoji: String,
    @SerialName("image_url") val imageUrl: String? = null,
    val description: String? = null,
    val count: Int? = null,
    val tier: Int? = null,
    @SerialName("earned_at") val earnedAt: String? = null,
    @SerialName("count_kind") val countKind: String? = null,
    val unit: String? = null,
    val occurrences: List<BadgeOccurrenceDto>? = null,
)
