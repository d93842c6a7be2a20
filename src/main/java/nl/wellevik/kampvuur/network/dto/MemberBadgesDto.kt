package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A member's badges, showcase, streak and former names, as a profile shows them.
 */
@Serializable
data class MemberBadgesDto(
    val earned: List<EarnedBadgeDto> = emptyList(),
    val progress: List<ProgressDto> = emptyList(),
    val showcase: List<EarnedBadgeDto> = emptyList(),
    val selected: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    val username: String? = null,
    @SerialName("current_streak") val currentStreak: Int = 0,
    @SerialName("previous_names") val previousNames: List<String> = emptyList(),
    @SerialName("earned_count") val earnedCount: Int = 0,
    @SerialName("total_count") val totalCount: Int = 0,
)
