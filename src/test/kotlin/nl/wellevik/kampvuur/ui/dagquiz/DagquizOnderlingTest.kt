/*
 * Tests the Onderling tab of the daily quiz leaderboard. Today's answers are written straight into
 * the backend for each member. Anna's standing against each other member who played is counted as
 * wins and losses by comparing points. Changing the period reloads those standings.
 */
package nl.wellevik.kampvuur.ui.dagquiz

import nl.wellevik.kampvuur.backend.games
import nl.wellevik.kampvuur.network.dto.DagquizAntwoordDetailDto
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The "Onderling" tab of DagquizLeaderboardViewModel as DagquizDestination builds it. */
@RunWith(RobolectricTestRunner::class)
class DagquizOnderlingTest : StandInApp() {
    /**
     * Replaces the member's answers for today with a single answer worth [punten]. That answer
     * counts as correct only when punten is above zero.
     */
    private fun speelde(lidId: Int, punten: Int) {
        backend.games.dagAntwoorden[lidId] = mutableListOf(DagquizAntwoordDetailDto("easy", "Vraag", "Goed", punten > 0, punten, 1))
    }

    @Test
    fun theHeadToHeadCountsTodaysWinsAndLossesPerOpponentAndFollowsThePeriod() {
        val anna = lid("Anna")
        val bram = backend.voegLidToe("Bram", "bram", "x")
        val cor = backend.voegLidToe("Cor", "cor", "x")
        // Dirk has no answers today, and he is missing from the expected standings.
        backend.voegLidToe("Dirk", "dirk", "x")
        speelde(anna.id, 200)
        speelde(bram.id, 100)
        speelde(cor.id, 300)
        val vm = DagquizLeaderboardViewModel(container.dagquizApi, anna.id, container.appVoorgrond.actief)
        wachtOp { vm.uiState.value.klassement != null }
        // The tab is switched only after the ranking has loaded. Passing true selects Onderling,
        // whose standings then load separately.
        vm.onKiesTab(true)
        wachtOp { vm.uiState.value.onderling != null }
        // Anna has 200 points. Against Bram's 100 that is 1 win and 0 losses. Against Cor's 300 it
        // is 0 wins and 1 loss.
        assertEquals(listOf("Bram" to (1 to 0), "Cor" to (0 to 1)),
            vm.uiState.value.onderling!!.standen.map { it.tegenNaam to (it.gewonnen to it.verloren) })
        vm.onSelectPeriode("week")
        // The wait ends only once every standing reports the period "week", so the old standings
        // must have been replaced.
        wachtOp { vm.uiState.value.onderling?.standen?.all { it.periode == "week" } == true }
    }
}
