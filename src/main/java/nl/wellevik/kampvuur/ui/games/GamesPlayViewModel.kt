/*
 * Runs the play screen for one quiz session. It loads the session once, then in group mode follows
 * pushed updates from subscribeUpdates while a foreground-only poll keeps the session fresh; in
 * other modes questions are fetched over REST after start and next. Every change is written into
 * the single GamesPlayUiState flow, and errors and close notices go out once through the events
 * channel. A group question first goes through an arming phase with its own countdown, then a
 * question phase with a countdown. The client marks itself ready for the coming question index
 * from several paths, so the repository may receive the same index more than once.
 */
package nl.wellevik.kampvuur.ui.games

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.Duration
import java.time.OffsetDateTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import nl.wellevik.kampvuur.data.badges.BadgeNotifier
import nl.wellevik.kampvuur.data.games.GameUpdate
import nl.wellevik.kampvuur.data.games.GamesRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.GameSessionDto
import nl.wellevik.kampvuur.network.dto.QuizQuestionArmingDto
import nl.wellevik.kampvuur.network.dto.QuizQuestionDto

const val GAME_TIMEBAR_DANGER_THRESHOLD_SECONDS = 5

/**
 * Vraaglimiet voor de loadQuestion-retry-loop. Bij elke attempt wachten we
 * `QUESTION_LOAD_RETRY_DELAY_MS` — 15 seconden totaal.
 */
private const val QUESTION_LOAD_MAX_ATTEMPTS = 15

private const val QUESTION_LOAD_RETRY_DELAY_MS = 1_000L

// Poll-interval als fallback wanneer de WS niet verbonden is.
private const val POLL_FALLBACK_INTERVAL_MS = 5_000L

// Wachttijd voor de fallback naar de volgende fase.
private const val NEXT_FALLBACK_DELAY_MS = 3_000L

/**
 * voorgrond only gates the group-mode session poll; sessionId is fixed for the lifetime of the
 * model and used in every repository call.
 */
class GamesPlayViewModel(
    private val gamesRepository: GamesRepository,
    private val badgeNotifier: BadgeNotifier,
    private val sessionId: Int,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    private val _uiState = MutableStateFlow(GamesPlayUiState())
    val uiState: StateFlow<GamesPlayUiState> = _uiState.asStateFlow()

    /**
     * Buffered so trySend from the coroutines below does not suspend while no collector is
     * attached; receiveAsFlow hands each event to a single collector only.
     */
    private val _events = Channel<GamesPlayEvent>(Channel.BUFFERED)
    val events: Flow<GamesPlayEvent> = _events.receiveAsFlow()

    /**
     * Shared by the question countdown and the arming countdown, so starting either one cancels
     * the other one that is still running.
     */
    private var countdownJob: Job? = null
    /**
     * Holds the delayed REST fallback from scheduleNextFallback; pushed QuestionArming, Question
     * and Finished updates cancel it because the push already delivered the next phase.
     */
    private var nextFallbackJob: Job? = null

    init {
        viewModelScope.launch {
            // On failure the screen is closed at once. On success the question is loaded only for
            // an active session, and the group stream starts only in group mode.
            when (val result = gamesRepository.getSession(sessionId)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        session = result.value,
                    )
                    if (result.value.status == "active") {
                        loadQuestion()
                    }
                    sendSpeculativeReadyIfActive(result.value)
                    if (result.value.mode == "group") {
                        startGroupSync()
                    }
                }
                is ApiResult.Failure ->
                    {
                        _uiState.value = _uiState.value.copy(isLoading = false)
                        _events.trySend(GamesPlayEvent.Closed)
                    }
            }
        }
    }

    private fun startGroupSync() {
        viewModelScope.launch {
            gamesRepository.subscribeUpdates(sessionId).collect { update ->
                when (update) {
                    is GameUpdate.Closed -> {
                        _uiState.value = _uiState.value.copy(session = null)
                        _events.trySend(GamesPlayEvent.Closed)
                        return@collect
                    }
                    is GameUpdate.Session -> {
                        // An armed question in the session snapshot takes precedence. Otherwise, a
                        // switch from not active to active while no question is shown marks ready
                        // for index 0. wasActive must be read before the session is overwritten
                        // below, or the switch would never be seen.
                        update.session.armedQuestion?.let { applyArmedQuestion(it) }
                        ?: run {
                            val wasActive =
                                _uiState.value.session?.status == "active"
                            if (!wasActive &&
                                update.session.status == "active" &&
                                _uiState.value.question == null
                            ) {
                                sendReady(questionIndex = 0)
                            }
                        }
                        _uiState.value = _uiState.value.copy(
                            session = update.session,
                            connectionLost = false,
                        )
                    }
                    is GameUpdate.ReadyProgress -> {
                        // Progress for a different index than the question being armed is stale
                        // and is ignored, so the "X / Y" counter only reflects the current arming.
                        if (_uiState.value.armingQuestion?.questionIndex == update.questionIndex) {
                            _uiState.value = _uiState.value.copy(
                                readyCount = update.readyCount,
                                memberCount = update.memberCount,
                            )
                        }
                    }
                    is GameUpdate.QuestionArming -> {
                        nextFallbackJob?.cancel()
                        // Clears the previous question, the choice, the result and the correct
                        // index, so no answer from the last round stays visible during the arming
                        // phase.
                        _uiState.value = _uiState.value.copy(
                            armingQuestion = update.question,
                            readyCount = update.question.readyCount,
                            memberCount = update.question.memberCount,
                            question = null,
                            myChoiceIndex = null,
                            answerResult = null,
                            correctOptionIndex = null,
                            connectionLost = false,
                        )
                        scheduleArmingCountdown(update.question)
                        sendReady(questionIndex = update.question.questionIndex)
                    }
                    is GameUpdate.Question -> {
                        // The session is forced to active with answeredCount 0. myChoiceIndex
                        // comes from yourAnswer, so a question that is delivered again keeps the
                        // earlier choice and onAnswer stays blocked.
                        nextFallbackJob?.cancel()
                        _uiState.value = _uiState.value.copy(
                            question = update.question,
                            armingQuestion = null,
                            session = _uiState.value.session?.copy(
                                status = "active",
                                answeredCount = 0,
                            ),
                            myChoiceIndex = update.question.yourAnswer,
                            answerResult = null,
                            correctOptionIndex = null,
                            connectionLost = false,
                        )
                        scheduleCountdown(update.question)
                    }
                    is GameUpdate.AnswerProgress -> {
                        _uiState.value = _uiState.value.copy(
                            session = _uiState.value.session?.copy(
                                answeredCount = update.answeredCount,
                            ),
                        )
                    }
                    is GameUpdate.QuestionResult -> {
                        // Uses the question still in state, before it is replaced, to mark ready
                        // for the next index, for example question 3 leads to ready for 4. No
                        // ready is sent when no question is shown.
                        _uiState.value.question?.let { sendReady(questionIndex = it.questionIndex + 1) }
                        _uiState.value = _uiState.value.copy(
                            session = update.session,
                            correctOptionIndex = update.correctOptionIndex,
                        )
                    }
                    is GameUpdate.Finished -> {
                        nextFallbackJob?.cancel()
                        _uiState.value = _uiState.value.copy(
                            session = update.session,
                            question = null,
                            armingQuestion = null,
                        )
                    }
                }
            }
        }
        viewModelScope.launch {
            // Repeats every 5 seconds while voorgrond allows it. After a lost connection the first
            // success sends the speculative ready again. A 404 closes the screen, a network error
            // sets connectionLost, and other failures leave the state unchanged.
            pollZolangVoorgrond(voorgrond, intervalMs = 5_000L) {
                when (val r = gamesRepository.getSession(sessionId)) {
                    is ApiResult.Success -> {
                        if (_uiState.value.connectionLost) {
                            sendSpeculativeReadyIfActive(r.value)
                        }
                        _uiState.value = _uiState.value.copy(
                            session = r.value,
                            connectionLost = false,
                        )
                    }
                    is ApiResult.Failure ->
                        when {
                            r.statusCode == 404 -> _events.trySend(GamesPlayEvent.Closed)
                            r.isNetworkError ->
                                _uiState.value = _uiState.value.copy(connectionLost = true)
                        }
                }
            }
        }
    }

    /**
     * Like the poll, but it always sends the speculative ready on success, and a failed retry
     * never sets connectionLost by itself.
     */
    fun onRetryConnection() {
        viewModelScope.launch {
            when (val r = gamesRepository.getSession(sessionId)) {
                is ApiResult.Success -> {
                    sendSpeculativeReadyIfActive(r.value)
                    _uiState.value = _uiState.value.copy(
                        session = r.value,
                        connectionLost = false,
                    )
                }
                is ApiResult.Failure ->
                    if (r.statusCode == 404) _events.trySend(GamesPlayEvent.Closed)
            }
        }
    }

    /**
     * Outside the active status nothing happens. When the session carries an armed question, that
     * question is applied; otherwise the client marks ready for the index after the current one,
     * for example currentQuestionIndex 2 leads to ready for 3.
     */
    private fun sendSpeculativeReadyIfActive(session: GameSessionDto) {
        if (session.status != "active") return
        session.armedQuestion?.let { applyArmedQuestion(it) }
            ?: sendReady(questionIndex = session.currentQuestionIndex + 1)
    }

    private fun applyArmedQuestion(armed: QuizQuestionArmingDto) {
        // If the same index is already being armed, nothing happens, so repeated snapshots or
        // polls neither restart the arming countdown nor send ready again.
        if (_uiState.value.armingQuestion?.questionIndex == armed.questionIndex) return
        _uiState.value = _uiState.value.copy(
            armingQuestion = armed,
            readyCount = armed.readyCount,
            memberCount = armed.memberCount,
            question = null,
            myChoiceIndex = null,
            answerResult = null,
            correctOptionIndex = null,
        )
        scheduleArmingCountdown(armed)
        sendReady(questionIndex = armed.questionIndex)
    }

    /**
     * It makes at most 15 attempts. Only a 404 on attempts 0 to 13 waits one second and tries
     * again, so it waits at most about 14 seconds. Any other failure, or a 404 on the last
     * attempt, stops without an error event.
     */
    private fun loadQuestion() {
        viewModelScope.launch {
            // The question may not be available yet; retry on 404 once per second.
            repeat(15) { attempt ->
                when (val result = gamesRepository.getQuestion(sessionId)) {
                    is ApiResult.Success -> {
                        val q = result.value
                        val prevAnswer = q.yourAnswer
                        _uiState.value = _uiState.value.copy(
                            question = q,
                            armingQuestion = null,
                            session = _uiState.value.session?.copy(answeredCount = 0),
                            myChoiceIndex = prevAnswer,
                            answerResult = null,
                            correctOptionIndex = null,
                        )
                        scheduleCountdown(q)
                        return@launch
                    }
                    is ApiResult.Failure ->
                        {
                            if (result.statusCode == 404 && attempt < 14) {
                                delay(1_000)
                            } else {
                                return@launch
                            }
                        }
                }
            }
        }
    }

    /**
     * Elapsed time is the difference between two server timestamps, startedAt and serverNow, so
     * the device clock plays no part. For example, a 20-second limit with serverNow 3 seconds
     * after startedAt gives 17. If either timestamp cannot be parsed, the full limit is used.
     */
    private fun scheduleCountdown(question: QuizQuestionDto) {
        countdownJob?.cancel()
        val started = runCatching { OffsetDateTime.parse(question.startedAt) }.getOrNull()
        val now = runCatching { OffsetDateTime.parse(question.serverNow) }.getOrNull()
        val elapsed = if (started != null && now != null) {
            Duration.between(started, now).seconds
        } else {
            0L
        }
        val remaining =
            (question.timeLimitSeconds - elapsed).coerceAtLeast(0L).toInt()
        _uiState.value = _uiState.value.copy(countdownSeconds = remaining)
        // With no time left, countdownSeconds stays at 0 and no tick job starts, so timeUp is true
        // right away.
        if (remaining <= 0) return

        // Counts down locally once per second from the server-derived start value, and stops when
        // it reaches 0 or is cancelled.
        countdownJob = viewModelScope.launch {
            var seconds = remaining
            while (seconds > 0 && isActive) {
                delay(1_000)
                seconds -= 1
                _uiState.value = _uiState.value.copy(
                    countdownSeconds = seconds.coerceAtLeast(0),
                )
            }
        }
    }

    /**
     * The arming phase counts down to a startedAt in the future. For example, serverNow 12:00:00
     * and startedAt 12:00:05 gives 5. A missing or unparseable timestamp, or a start already in
     * the past, gives 0 and no tick job.
     */
    private fun scheduleArmingCountdown(question: QuizQuestionArmingDto) {
        countdownJob?.cancel()
        val started = question.startedAt
            ?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() }
        val now = question.serverNow
            ?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() }
        val remaining =
            if (started != null && now != null) {
                Duration.between(now, started).seconds.coerceAtLeast(0L).toInt()
            } else {
                0
            }
        _uiState.value = _uiState.value.copy(armingCountdownSeconds = remaining)
        if (remaining <= 0) return

        countdownJob = viewModelScope.launch {
            var seconds = remaining
            while (seconds > 0 && isActive) {
                delay(1_000)
                seconds -= 1
                _uiState.value = _uiState.value.copy(
                    armingCountdownSeconds = seconds.coerceAtLeast(0),
                )
            }
        }
    }

    /**
     * On success the client marks ready for index 0 and fetches the first question over REST. A
     * failure shows the server detail or a fixed message.
     */
    fun onStart() {
        viewModelScope.launch {
            when (val result = gamesRepository.start(sessionId)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(session = result.value)
                    sendReady(questionIndex = 0)
                    loadQuestion()
                }
                is ApiResult.Failure ->
                    _events.trySend(
                        GamesPlayEvent.Error(result.detail ?: "Kon spel niet starten"),
                    )
            }
        }
    }

    /**
     * Fire and forget: the result of markReady is not checked, and a failed call is not retried
     * here.
     */
    private fun sendReady(questionIndex: Int) {
        viewModelScope.launch {
            gamesRepository.markReady(sessionId, questionIndex)
        }
    }

    fun onAnswer(choiceIndex: Int) {
        val state = _uiState.value
        // This check runs before launching, so a second tap while a choice exists or a submission
        // is running is dropped.
        if (state.myChoiceIndex != null || state.isSubmittingAnswer) return

        // The index is read before the coroutine starts, so the answer stays tied to the question
        // shown at the tap even if a new one arrives during the call. It is null when no question
        // is shown.
        val questionIndex = state.question?.questionIndex
        viewModelScope.launch {
            // The choice is shown before the network call finishes. isSubmittingAnswer blocks
            // further answers until the result comes back.
            _uiState.value = _uiState.value.copy(
                myChoiceIndex = choiceIndex,
                isSubmittingAnswer = true,
            )
            when (
                val result =
                    gamesRepository.answer(
                        sessionId,
                        choiceIndex,
                        questionIndex,
                    )
            ) {
                is ApiResult.Success ->
                    {
                        val session = _uiState.value.session
                        // answeredCount goes up by one, but never above the member count: with 3
                        // of 4 it becomes 4, and with 4 of 4 it stays 4.
                        _uiState.value = _uiState.value.copy(
                            answerResult = result.value,
                            isSubmittingAnswer = false,
                            session = session?.copy(
                                answeredCount = (session.answeredCount + 1)
                                    .coerceAtMost(session.members.size),
                            ),
                        )
                        badgeNotifier.checkForNewBadges()
                    }
                is ApiResult.Failure ->
                    {
                        // Rolls the choice back, so the student can answer the same question again
                        // after the error.
                        _uiState.value = _uiState.value.copy(
                            myChoiceIndex = null,
                            isSubmittingAnswer = false,
                        )
                        _events.trySend(
                            GamesPlayEvent.Error(
                                result.detail ?: "Kon antwoord niet versturen",
                            ),
                        )
                    }
            }
        }
    }

    fun onNext() {
        // The current index is read before the call, so the ready below refers to the question
        // that was shown when next was pressed.
        val currentIndex = _uiState.value.question?.questionIndex
        viewModelScope.launch {
            when (val result = gamesRepository.next(sessionId)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(session = result.value)
                    // A finished session clears the question and cancels the fallback, so no
                    // further question is loaded. Then badges are checked.
                    if (result.value.status == "finished") {
                        nextFallbackJob?.cancel()
                        _uiState.value = _uiState.value.copy(
                            question = null,
                        )
                        badgeNotifier.checkForNewBadges()
                        return@launch
                    }
                    if (currentIndex != null) sendReady(questionIndex = currentIndex + 1)
                    // Group mode waits for the push and keeps only a delayed fallback; other modes
                    // fetch the next question over REST right away.
                    if (result.value.mode == "group") {
                        scheduleNextFallback(result.value.currentQuestionIndex)
                    } else {
                        loadQuestion()
                    }
                }
                is ApiResult.Failure -> {
                    _events.trySend(
                        GamesPlayEvent.Error(
                            result.detail ?: "Kon niet doorschakelen",
                        ),
                    )
                    // After an error the session is read again so the screen shows the server's
                    // current status; a failure of this refresh is ignored.
                    when (val fresh = gamesRepository.getSession(sessionId)) {
                        is ApiResult.Success ->
                            _uiState.value = _uiState.value.copy(session = fresh.value)
                        is ApiResult.Failure -> Unit
                    }
                }
            }
        }
    }

    /**
     * After 3 seconds it loads the question over REST only if the question shown still does not
     * have the expected index, which means the push did not arrive in time.
     */
    private fun scheduleNextFallback(expectedQuestionIndex: Int) {
        nextFallbackJob?.cancel()
        nextFallbackJob = viewModelScope.launch {
            delay(3_000)
            val current = _uiState.value.question?.questionIndex
            if (current != expectedQuestionIndex) loadQuestion()
        }
    }

    fun onLeave() {
        // Fire and forget: the result of leave is ignored, and no state or event changes here.
        viewModelScope.launch { gamesRepository.leave(sessionId) }
    }
}
