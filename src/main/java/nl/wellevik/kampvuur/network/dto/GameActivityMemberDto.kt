package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The game a member is playing now.
 */
@Serializable
data class GameActivityMemberDto(
    @SerialName("member_id") val memberId: Int,
    val game: String,
)
