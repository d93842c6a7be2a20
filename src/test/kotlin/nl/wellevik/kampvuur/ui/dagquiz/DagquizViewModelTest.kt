/*
 * Drives the daily quiz play, result and leaderboard view models against the test backend.
 * zetVragen gives each named level a question with three options, and index 2 is always the right
 * one. The play view model moves from Vraag to Beantwoord after each answer. It offers InzetKeuze
 * before the hard level, and emits NaarUitslag once the day is finished. The result view model
 * reads the score and lets a question be reported. The leaderboard ranks members by points and can
 * switch period.
 */
package nl.wellevik.kampvuur.ui.dagquiz

import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.Quizvraag
import nl.wellevik.kampvuur.backend.zetDagvraag
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Today's daily quiz, its result and the ranking, as the app builds them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DagquizViewModelTest : StandInApp() {
    /**
     * Created while the test instance is built, so Anna is the logged-in member at the start of
     * every test. ingelogd switches the session when another member must act.
     */
    private val anna = lid("Anna")
    private val api = container.dagquizApi

    private fun zetVragen(vararg niveaus: String) = niveaus.forEach {
        backend.zetDagvraag(it, Quizvraag("Vraag $it", listOf("A", "B", "C"), 2))
    }

    /** Plays the level on screen, answering [index], and taps "Verder". */
    private fun DagquizPlayViewModel.speel(index: Int) {
        // Each step waits for the state the next call needs, so an answer or "Verder" is not sent
        // while a question is still loading.
        wachtOp { state.value is DagquizPlayState.Vraag }
        onAntwoord(index)
        wachtOp { state.value is DagquizPlayState.Beantwoord }
        onVerder()
    }

    @Test
    fun theQuizIsPlayedLevelByLevelAWrongStakeOnTheHardOneCostsHalfTheDayAndItEndsAtTheResult() {
        zetVragen("easy", "medium", "hard")
        val vm = DagquizPlayViewModel(api)
        val events = verzamel(vm.events)
        // Easy is answered with 2, which is right. Medium is answered with 0, which is wrong.
        vm.speel(2)
        vm.speel(0)
        wachtOp { vm.state.value is DagquizPlayState.InzetKeuze }
        // Stakes on the hard level. The answer that follows, 1, is wrong, so the stake is lost.
        vm.onInzetGekozen("hard", true)
        vm.speel(1)
        wachtOp { events.isNotEmpty() }

        // Wrong with a stake: half of the 100 earned today is lost.
        assertEquals(DagquizPlayEvent.NaarUitslag, events.single())
        val uitslag = DagquizResultViewModel(api)
        wachtOp { uitslag.uiState.value.uitslag != null }
        assertEquals(100 - 100 / 2, uitslag.uiState.value.uitslag!!.punten)
        // Only easy was right, so one correct answer is counted. The stake halves the 100 points
        // easy earned, leaving 50.
        assertEquals(1, uitslag.uiState.value.uitslag!!.aantalGoed)
    }

    @Test
    fun withoutAQuestionForTheNextLevelTheStockIsOutAndAFinishedDayGoesToTheResult() {
        zetVragen("easy")
        val vm = DagquizPlayViewModel(api)
        vm.speel(2)
        // Easy is done, but no medium question exists, so the view model reports VoorraadOp
        // instead of a new Vraag.
        wachtOp { vm.state.value == DagquizPlayState.VoorraadOp }

        zetVragen("medium", "hard")
        runBlocking {
            // Plays medium and hard straight through the API with no stake, which finishes the day
            // outside any view model.
            listOf("medium", "hard").forEach { api.scherpstel(it, false); api.antwoord(it, 0) }
        }
        // A new view model opened on a finished day emits NaarUitslag without showing a question.
        val opnieuw = DagquizPlayViewModel(api)
        val events = verzamel(opnieuw.events)
        wachtOp { events.isNotEmpty() }
        assertEquals(DagquizPlayEvent.NaarUitslag, events.single())
    }

    @Test
    fun aQuestionIsReportedOnceAndAnAlreadyReportedOneCountsAsReported() {
        zetVragen("easy")
        runBlocking { api.scherpstel("easy", false); api.antwoord("easy", 1) }
        val vm = DagquizResultViewModel(api)
        wachtOp { vm.uiState.value.uitslag != null }
        val vraagId = vm.uiState.value.uitslag!!.antwoorden.single().vraagId

        // The question is reported through the API first. The view model's own report then meets
        // an existing one, and the test expects it to count as reported anyway.
        runBlocking { api.meld(vraagId, "Klopt niet") }
        vm.onMeldKnopGeklikt(vraagId)
        vm.onMeldBevestigd("Het antwoord klopt niet")
        wachtOp { vraagId in vm.uiState.value.gemeldeVraagIds }
        // Tapping report again on a question that is already reported opens no dialog.
        vm.onMeldKnopGeklikt(vraagId)
        assertEquals(null, vm.uiState.value.meldDialoogVoorVraagId)
    }

    @Test
    fun theRankingOrdersPlayersByPointsAndMarksTheCurrentMember() {
        zetVragen("easy")
        val bram = backend.voegLidToe("Bram", "bram", "vuur-en-vlam")
        // Anna answers 0, which is wrong. After the switch, Bram answers 2, which is right, so
        // Bram ranks above Anna.
        runBlocking { api.scherpstel("easy", false); api.antwoord("easy", 0) }
        ingelogd(bram)
        runBlocking { api.scherpstel("easy", false); api.antwoord("easy", 2) }
        // Switches the session back so the leaderboard is loaded as Anna.
        ingelogd(anna)

        val vm = DagquizLeaderboardViewModel(api, anna.id, container.appVoorgrond.actief)
        wachtOp { vm.uiState.value.klassement != null }
        assertEquals(listOf("Bram", "Anna"), vm.uiState.value.klassement!!.stand.map { it.naam })
        assertEquals(anna.id, vm.uiState.value.currentMemberId)
        vm.onSelectPeriode("week")
        wachtOp { vm.uiState.value.klassement?.periode == "week" }
        assertTrue(vm.uiState.value.klassement!!.stand.isNotEmpty())
    }
}
