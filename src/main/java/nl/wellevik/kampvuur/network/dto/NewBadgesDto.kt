package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Badges earned since the last check.
 */
@Serializable
data class NewBadgesDto(
    @SerialName("new_badges") val newBadges: List<EarnedBadgeDto> = emptyList(),
)
