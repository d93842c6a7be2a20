/*
 * Gives the game screens one entry point for quiz sessions: REST calls for highscores, stats,
 * session lifecycle and answering, plus a live update stream per session. Each REST method wraps
 * exactly one RetrofitApi call in apiCall and hands back its ApiResult. subscribeUpdates turns the
 * WebSocket client's raw messages for topic game:<id> into typed GameUpdate values, subscribing
 * when collection starts and unsubscribing when it ends. Messages that lack required fields or
 * carry a question payload that fails to decode are dropped instead of failing the flow.
 */
package nl.wellevik.kampvuur.data.games

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.serialization.json.decodeFromJsonElement
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.ApiConfig
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.WsClient
import nl.wellevik.kampvuur.network.dto.GameHighscoreDto
import nl.wellevik.kampvuur.network.dto.GameSessionCreateRequest
import nl.wellevik.kampvuur.network.dto.GameSessionDto
import nl.wellevik.kampvuur.network.dto.GameStatsDto
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.QuizAnswerRequest
import nl.wellevik.kampvuur.network.dto.QuizAnswerResultDto
import nl.wellevik.kampvuur.network.dto.QuizQuestionArmingDto
import nl.wellevik.kampvuur.network.dto.QuizQuestionDto
import nl.wellevik.kampvuur.network.dto.QuizReadyDto

/**
 * Keeps no state of its own beyond the api and wsClient it is given, so every method works only
 * from the session id and arguments passed in.
 */
class GamesRepository(
    private val api: RetrofitApi,
    private val wsClient: WsClient,
) {
    suspend fun getHighscores(gameType: String, period: String): ApiResult<List<GameHighscoreDto>> =
        apiCall { api.getGameHighscores(gameType, period) }

    suspend fun getStats(period: String): ApiResult<List<GameStatsDto>> =
        apiCall { api.getGameStats(period) }

    suspend fun getOpenSessions(): ApiResult<List<GameSessionDto>> =
        apiCall { api.getGameSessions() }

    suspend fun createSession(gameType: String, mode: String): ApiResult<GameSessionDto> =
        apiCall { api.createGameSession(GameSessionCreateRequest(gameType = gameType, mode = mode)) }

    suspend fun getSession(id: Int): ApiResult<GameSessionDto> =
        apiCall { api.getGameSession(id) }

    suspend fun join(id: Int): ApiResult<GameSessionDto> =
        apiCall { api.joinGameSession(id) }

    suspend fun leave(id: Int): ApiResult<OkResponse> =
        apiCall { api.leaveGameSession(id) }

    suspend fun start(id: Int): ApiResult<GameSessionDto> =
        apiCall { api.startGameSession(id) }

    suspend fun getQuestion(id: Int): ApiResult<QuizQuestionDto> =
        apiCall { api.getGameQuestion(id) }

    /**
     * questionIndex is optional and is sent unchanged in QuizAnswerRequest, null included,
     * alongside choiceIndex.
     */
    suspend fun answer(
        id: Int,
        choiceIndex: Int,
        questionIndex: Int? = null,
    ): ApiResult<QuizAnswerResultDto> =
        apiCall {
            api.answerGameQuestion(
                id,
                QuizAnswerRequest(choiceIndex = choiceIndex, questionIndex = questionIndex),
            )
        }

    suspend fun next(id: Int): ApiResult<GameSessionDto> =
        apiCall { api.nextGameQuestion(id) }

    suspend fun markReady(id: Int, questionIndex: Int): ApiResult<QuizReadyDto> =
        apiCall { api.markGameQuestionReady(id, questionIndex) }

    /**
     * onStart sends the subscription before any event is collected, and onCompletion unsubscribes
     * whether collection ends normally, fails or is cancelled, so each collector causes one
     * subscribe/unsubscribe pair. The topic filter drops events for other topics, and unknown
     * message types map to null, which mapNotNull discards.
     */
    fun subscribeUpdates(id: Int): Flow<GameUpdate> = wsClient.events
        .onStart { wsClient.subscribe("game:$id") }
        .onCompletion { wsClient.unsubscribe("game:$id") }
        .filter { it.topic == "game:$id" }
        .mapNotNull { msg ->
            when (msg.type) {
                "session" -> msg.session?.let { GameUpdate.Session(it) }
                "question" -> msg.question?.let { q ->
                    runCatching { ApiConfig.json.decodeFromJsonElement<QuizQuestionDto>(q) }
                        .getOrNull()
                        ?.let { GameUpdate.Question(it) }
                }
                "finished" -> msg.session?.let { GameUpdate.Finished(it) }
                "closed" -> GameUpdate.Closed
                "ready_progress" -> {
                    // A ready_progress message becomes an update only when questionIndex,
                    // readyCount and memberCount are all present; for example, qi=2, rc=3 and
                    // mc=null yields nothing and the message is skipped.
                    val qi = msg.questionIndex
                    val rc = msg.readyCount
                    val mc = msg.memberCount
                    if (qi != null && rc != null && mc != null) {
                        GameUpdate.ReadyProgress(qi, rc, mc)
                    } else {
                        null
                    }
                }
                "question_arming" -> msg.question?.let { q ->
                    runCatching { ApiConfig.json.decodeFromJsonElement<QuizQuestionArmingDto>(q) }
                        .getOrNull()
                        ?.let { GameUpdate.QuestionArming(it) }
                }
                "answer_progress" -> {
                    // The same rule applies with two fields: answeredCount 4 and memberCount 6
                    // give AnswerProgress(4, 6), while a missing count drops the message.
                    val ac = msg.answeredCount
                    val mc = msg.memberCount
                    if (ac != null && mc != null) {
                        GameUpdate.AnswerProgress(ac, mc)
                    } else {
                        null
                    }
                }
                "question_result" -> msg.session?.let { s ->
                    msg.correctOptionIndex?.let { idx ->
                        GameUpdate.QuestionResult(idx, s)
                    }
                }
                else -> null
            }
        }
}
