/*
 * Answer request body: choice_index is required, while question_index defaults to null and may be
 * left out.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuizAnswerRequest(
    @SerialName("choice_index") val choiceIndex: Int,
    @SerialName("question_index") val questionIndex: Int? = null,
)
