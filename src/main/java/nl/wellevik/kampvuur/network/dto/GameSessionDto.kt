package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Game session state as sent by the server. */
@Serializable
data class GameSessionDto(
    val id: Int,
    @SerialName("game_type") val gameType: String,
    val mode: String,
    @SerialName("host_member_id") val hostMemberId: Int,
    @SerialName("host_name") val hostName: String,
    val status: String,
    @SerialName("question_count") val questionCount: Int,
    @SerialName("current_question_index") val currentQuestionIndex: Int,
    val members: List<GameMemberScoreDto> = emptyList(),
    /** How many members answered the current question. */
    @SerialName("answered_count") val answeredCount: Int = 0,
    @SerialName("server_now") val serverNow: String,
    @SerialName("armed_question") val armedQuestion: QuizQuestionArmingDto? = null,
)
