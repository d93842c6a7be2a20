package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Per-category progress: the current count together with the current and next tier.
 */
@Serializable
data class ProgressDto(
    val category: String,
    val emoji: String,
    val noun: String,
    val description: String,
    val count: Int,
    @SerialName("current_tier")  val currentTier: Int? = null,
    @SerialName("current_label") val currentLabel: String? = null,
    @SerialName("current_image_url") val currentImageUrl: String? = null,
    @SerialName("next_tier")  val nextTier: Int? = null,
    @SerialName("next_tier_label") val nextTierLabel: String? = null,
    @SerialName("next_tier_image_url") val nextTierImageUrl: String? = null,
)
