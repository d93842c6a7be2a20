/*
 * Defines a closed set of game events, each carrying a session or question payload, a progress
 * count or nothing, so a when over GameUpdate can be exhaustive.
 */
package nl.wellevik.kampvuur.data.games

import nl.wellevik.kampvuur.network.dto.GameSessionDto
import nl.wellevik.kampvuur.network.dto.QuizQuestionArmingDto
import nl.wellevik.kampvuur.network.dto.QuizQuestionDto

sealed interface GameUpdate {
    data class Session(val session: GameSessionDto) : GameUpdate
    data class QuestionArming(val question: QuizQuestionArmingDto) : GameUpdate
    data class Question(val question: QuizQuestionDto) : GameUpdate
    /**
     * Gives the ready count for the question at questionIndex, out of memberCount members.
     */
    data class ReadyProgress(
        val questionIndex: Int,
        val readyCount: Int,
        val memberCount: Int,
    ) : GameUpdate

    data class AnswerProgress(
        val answeredCount: Int,
        val memberCount: Int,
    ) : GameUpdate

    /**
     * Pairs the correct option index with the session that comes with the result.
     */
    data class QuestionResult(
        val correctOptionIndex: Int,
        val session: GameSessionDto,
    ) : GameUpdate

    data class Finished(val session: GameSessionDto) : GameUpdate
    /**
     * Carries no data, so it is a single object, not a class.
     */
    data object Closed : GameUpdate
}
