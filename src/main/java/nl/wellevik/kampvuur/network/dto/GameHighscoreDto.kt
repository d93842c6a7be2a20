package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A member's best score in a game over a period.
 */
@Serializable
data class GameHighscoreDto(
    @SerialName("member_id") val memberId: Int,
    val name: String,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("best_score") val bestScore: Int,
    @SerialName("achieved_at") val achievedAt: String,
)
