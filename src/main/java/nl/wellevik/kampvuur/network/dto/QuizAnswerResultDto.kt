/*
 * Answer result mapping four snake_case JSON keys to correctness, the correct option, points
 * awarded and score.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so every key must be present when decoding.
 */
@Serializable
data class QuizAnswerResultDto(
    val correct: Boolean,
    @SerialName("correct_option_index") val correctOptionIndex: Int,
    @SerialName("points_awarded") val pointsAwarded: Int,
    @SerialName("your_score") val yourScore: Int,
)
