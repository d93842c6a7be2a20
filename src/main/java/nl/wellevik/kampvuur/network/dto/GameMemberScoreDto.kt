/*
 * Serializable record of one member's game score, with the JSON key member_id mapped to memberId.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GameMemberScoreDto(
    @SerialName("member_id") val memberId: Int,
    val name: String,
    val score: Int,
)
