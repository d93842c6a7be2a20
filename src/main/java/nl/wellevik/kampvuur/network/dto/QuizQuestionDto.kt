package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The current question of a quiz session; yourAnswer is set once you answered.
 */
@Serializable
data class QuizQuestionDto(
    @SerialName("question_index") val questionIndex: Int,
    val kind: String,
    @SerialName("audio_url") val audioUrl: String? = null,
    @SerialName("snippet_start_seconds") val snippetStartSeconds: Int? = null,
    @SerialName("time_limit_seconds") val timeLimitSeconds: Int,
    @SerialName("track_title") val trackTitle: String? = null,
    val options: List<QuizOptionDto> = emptyList(),
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("server_now") val serverNow: String? = null,
    @SerialName("your_answer") val yourAnswer: Int? = null,
)
