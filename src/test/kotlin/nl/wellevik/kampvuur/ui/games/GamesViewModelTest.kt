/*
 * Tests the games overview, group lobby, solo play and topscores view models against the test
 * backend, plus the pure helpers myPosition and dagquizPeriodeFor. Backend data is set up through
 * repository calls inside runBlocking, with ingelogd switching which member acts and switching
 * back to Anna. speelVraag adds a songpop question whose right answer is index 1. bramSpeelt plays
 * one solo session as Bram and answers that question right.
 */
package nl.wellevik.kampvuur.ui.games

import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.Quizvraag
import nl.wellevik.kampvuur.backend.voegQuizvraagToe
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.GameHighscoreDto
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The games overview, a session and the topscores, as the app builds them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class GamesViewModelTest : StandInApp() {
    /**
     * Anna is created and logged in first; Bram is only added to the backend.
     */
    private val anna = lid("Anna")
    private val games = container.gamesRepository
    private val bram = backend.voegLidToe("Bram", "bram", "vuur-en-vlam")

    private fun overzicht() = GamesViewModel(
        container.gamesRepository, container.dagquizApi, container.gamesPreferencesRepository,
        anna.id, container.appVoorgrond.actief,
    )

    /** Bram plays a solo songpop game and answers right. */
    private fun bramSpeelt() = runBlocking {
        ingelogd(bram)
        // Casting to Success makes the test fail on any other ApiResult.
        val id = (games.createSession("songpop", "solo") as ApiResult.Success).value.id
        games.start(id)
        games.answer(id, 1, 0)
        games.next(id)
        // Switches back so that every view model built later acts as Anna.
        ingelogd(anna)
    }

    private fun speelVraag() = backend.voegQuizvraagToe("songpop", Quizvraag("Welk nummer?", listOf("Fout", "Goed"), 1))

    @Test
    fun theOverviewShowsACardPerGameWithItsTopScoresAndMyPosition() {
        speelVraag()
        bramSpeelt()
        val vm = overzicht()
        wachtOp { !vm.uiState.value.isLoading }
        val kaarten = vm.uiState.value.cards
        // The songpop card comes first and the dagquiz card second.
        assertEquals(listOf("songpop", "dagquiz"), kaarten.map { it.gameType })
        // Bram's right answer scored 100, and he is the only one in the top three.
        assertEquals(listOf("Bram" to 100), kaarten[0].top3.map { it.name to it.bestScore })
        // Anna never played songpop, so she has no position on that card.
        assertEquals(MyPosition.NeverPlayed, kaarten[0].myPosition)
        assertEquals(1, kaarten[0].sessionsPlayed)
    }

    @Test
    fun aGroupLobbyIsOpenedJoinedAndClosedOnceTheGameStarted() {
        speelVraag()
        val vm = overzicht()
        val events = verzamel(vm.events)
        vm.onCreateGroup("songpop")
        wachtOp { events.isNotEmpty() }
        // SessionReady carries the id of the lobby that was just created.
        val lobby = (events.single() as GamesEvent.SessionReady).sessionId

        ingelogd(bram)
        val bijBram = overzicht()
        val bramEvents = verzamel(bijBram.events)
        bijBram.onJoinLobby(lobby)
        wachtOp { bramEvents.isNotEmpty() }
        assertEquals(GamesEvent.SessionReady(lobby), bramEvents.single())

        ingelogd(anna)
        // Anna starts the game. Bram's second join is then refused with the error that it has
        // already begun.
        runBlocking { games.start(lobby) }
        ingelogd(bram)
        bijBram.onJoinLobby(lobby)
        wachtOp { bramEvents.size == 2 }
        assertEquals(GamesEvent.Error("Het spel is al begonnen"), bramEvents[1])
    }

    @Test
    fun aSoloSessionIsPlayedQuestionByQuestionToTheEndAndAnAnswerCountsOnce() {
        speelVraag()
        // A second question, whose right answer is index 0.
        backend.voegQuizvraagToe("songpop", Quizvraag("En deze?", listOf("Goed", "Fout"), 0))
        val id = runBlocking { (games.createSession("songpop", "solo") as ApiResult.Success).value.id }
        runBlocking { games.start(id) }
        val vm = GamesPlayViewModel(games, container.badgeNotifier, id, container.appVoorgrond.actief)
        val events = verzamel(vm.events)
        wachtOp { vm.uiState.value.question?.questionIndex == 0 }

        vm.onAnswer(1)
        // Only the first answer counts. Answer 1 is right for the first question, and the later 0
        // changes nothing.
        vm.onAnswer(0)
        wachtOp { vm.uiState.value.answerResult != null }
        assertEquals(true, vm.uiState.value.answerResult!!.correct)
        vm.onNext()
        wachtOp { vm.uiState.value.question?.questionIndex == 1 }
        // 1 is wrong for the second question, so the final score stays at 100, from one right
        // answer.
        vm.onAnswer(1)
        wachtOp { vm.uiState.value.answerResult != null }
        vm.onNext()
        wachtOp { vm.uiState.value.session?.status == "finished" }

        assertEquals(100, vm.uiState.value.session!!.members.single().score)
        // A solo session played to the end emits no events.
        assertEquals(emptyList<GamesPlayEvent>(), events)
    }

    @Test
    fun topscoresListEveryGameWithTheDailyQuizAndFollowTheChosenGame() {
        speelVraag()
        bramSpeelt()
        // Opens with songpop already selected.
        val vm = TopscoresViewModel(games, container.dagquizApi, container.gamesPreferencesRepository, anna.id, "songpop", container.appVoorgrond.actief)
        wachtOp { !vm.uiState.value.isLoading && !vm.uiState.value.dagquizLoading }
        assertEquals(listOf("songpop", "dagquiz"), vm.uiState.value.games.map { it.gameType })
        assertEquals(listOf(bram.id), vm.uiState.value.highscoresByGameType.getValue("songpop").map { it.memberId })
        vm.onSelectGame("dagquiz")
        assertEquals("dagquiz", vm.uiState.value.selectedGameType)
    }

    @Test
    fun myPositionIsTheRankInTheSortedListWithTheScoreOnlyOutsideTheTopThree() {
        // Members 1 to 5 with scores 500, 400, 300, 200 and 100, already sorted from high to low.
        val lijst = (1..5).map { GameHighscoreDto(it, "Lid $it", null, 600 - it * 100, "") }
        // Member 3 is third, so the result is InTopThree(3), with no score.
        assertEquals(MyPosition.InTopThree(3), lijst.myPosition(3))
        // Member 5 is fifth, outside the top three, so the result carries both the rank and the
        // score: 5 and 100.
        assertEquals(MyPosition.OutsideTopThree(5, 100), lijst.myPosition(5))
        // Member 9 is not in the list, so the result is NeverPlayed.
        assertEquals(MyPosition.NeverPlayed, lijst.myPosition(9))
        // Maps the period keys "all" and "month" to "altijd" and "maand".
        assertEquals("altijd", dagquizPeriodeFor("all"))
        assertEquals("maand", dagquizPeriodeFor("month"))
    }
}
