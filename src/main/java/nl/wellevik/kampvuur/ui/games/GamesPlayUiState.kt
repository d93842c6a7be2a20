package nl.wellevik.kampvuur.ui.games

import nl.wellevik.kampvuur.network.dto.GameSessionDto
import nl.wellevik.kampvuur.network.dto.QuizAnswerResultDto
import nl.wellevik.kampvuur.network.dto.QuizQuestionArmingDto
import nl.wellevik.kampvuur.network.dto.QuizQuestionDto

/**
 * Immutable snapshot of one play screen; change it with copy(). Defaults describe the loading
 * state: no session, no question, timer at 0, so timeUp is already true before the first question
 * arrives.
 */
data class GamesPlayUiState(
    val isLoading: Boolean = true,
    val session: GameSessionDto? = null,
    val question: QuizQuestionDto? = null,
    /** Vraag in de arming-fase; null als er geen arming bezig is. */
    val armingQuestion: QuizQuestionArmingDto? = null,
    /** Countdown voor de arming-fase. */
    val armingCountdownSeconds: Int = 0,
    /** Hoeveel members "klaar" zijn in de arming-fase. Voor "X / Y" weergave in de UI. */
    val readyCount: Int = 0,
    /** Totaal aantal members in de sessie — voor de "X / Y klaar" teller in de arming UI. */
    val memberCount: Int = 0,
    /** Index van de door de student gekozen antwoordoptie; null zolang er niet gekozen is. */
    val myChoiceIndex: Int? = null,
    val answerResult: QuizAnswerResultDto? = null,
    // Juiste antwoord-index van de vraag. Null zolang nog niet ontvangen.
    val correctOptionIndex: Int? = null,
    // True zolang het antwoord wordt verstuurd.
    val isSubmittingAnswer: Boolean = false,
    val countdownSeconds: Int = 0,
    /** True zolang de verbinding weg is. */
    val connectionLost: Boolean = false
) {
    /**
     * Timer op 0 gezakt. Afgeleid van countdownSeconds, zodat we 'm niet hoeven te bewaren.
     */
    val timeUp: Boolean get() = countdownSeconds <= 0
}
