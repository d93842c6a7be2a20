package nl.wellevik.kampvuur.ui.home

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.viewModelScope
import java.time.OffsetDateTime
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.afspraak
import nl.wellevik.kampvuur.backend.inVoice
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Vuur dashboard through HomeScreen and HomeViewModel, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    /**
     * Kept so stop can cancel the view model's scope after the test, since the test builds it by
     * hand.
     */
    private var vm: HomeViewModel? = null

    @After
    fun stop() {
        vm?.viewModelScope?.cancel()
    }

    /**
     * True when at least one node shows exactly this text.
     */
    private fun zichtbaar(tekst: String) = compose.onAllNodesWithText(tekst).fetchSemanticsNodes().isNotEmpty()

    /**
     * Waits through the compose rule for up to five seconds instead of the StandInApp helper.
     */
    private fun wachtOp(voorwaarde: () -> Boolean) = compose.waitUntil(5_000) { voorwaarde() }

    @Test
    fun eachCardLoadsOrFailsOnItsOwnAndRetryReadsAgain() {
        val anna = backend.voegLidToe("Anna", "anna", "vuur-en-vlam")
        val bram = backend.voegLidToe("Bram", "bram", "vuur-en-vlam")
        // Bram sits in voice channel 7, which the Join button later passes to onKanaalOpen.
        backend.inVoice(7, "Bij het vuur", bram)
        // A past appointment must not show; the one three days ahead must.
        backend.afspraak("Vorige keer", "2020-01-04T20:00:00+01:00", bram)
        backend.afspraak("Bordspelavond", OffsetDateTime.now().plusDays(3).toString(), bram)
        // This entry makes the backend fail the activity read, so only that card fails.
        backend.storingen += "GET /api/activity"
        val c = app.container
        runBlocking { c.sessionRepository.loginWithPassword("anna", "vuur-en-vlam") }
        // Filled by onKanaalOpen; agenda counts taps on an appointment.
        var kanaal: Int? = null
        var agenda = 0
        // As rememberGedeeldeViewModels builds it.
        val home = HomeViewModel(
            c.voiceRepository, c.agendaRepository, c.gamesRepository, c.activityRepository,
            c.pollsRepository, c.statsRepository, anna.id, c.appVoorgrond.actief,
        ).also { vm = it }
        // Only the callbacks the test checks record anything; the others are left empty.
        compose.toon {
            HomeScreen(
                vm = home, memberName = anna.naam, nowPlaying = null, isOffline = false,
                onKanaalOpen = { kanaal = it }, onKanaalOpenPair = { _, _ -> }, onMuziekClick = {},
                onAgendaClick = { agenda++ }, onQuizClick = {}, onActiviteitClick = {}, onLidOpen = { _, _ -> },
                onActiviteitDoelOpen = {}, onStatistiekClick = {}, wensNieuws = null, onWensenClick = {}, onWensOpen = {},
            )
        }

        // Voice and agenda load; the activity card, whose read fails, fails on its own and offers a retry.
        wachtOp { zichtbaar("Bordspelavond") }
        // Past appointments are left off the agenda card.
        assertEquals(false, zichtbaar("Vorige keer"))
        compose.onNodeWithText("Bram").assertExists()
        compose.onNodeWithText("Join").performClick()
        assertEquals(7, kanaal)
        // Opnieuw is the retry offered by the failed card.
        wachtOp { zichtbaar("Opnieuw") }

        // With storingen cleared the retry succeeds, and the appointment a day ahead shows that
        // the agenda is read again too.
        backend.storingen.clear()
        backend.afspraak("Eerder", OffsetDateTime.now().plusDays(1).toString(), bram)
        // Scrolled into view before the click, since the card may lie below the fold.
        compose.onAllNodesWithText("Opnieuw").onFirst().performScrollTo().performClick()
        wachtOp { zichtbaar("Eerder") }
        // After the retry, no card is still showing a failure.
        wachtOp { !zichtbaar("Opnieuw") }
        compose.onNodeWithText("Eerder").performScrollTo().performClick()
        // Tapping the appointment calls onAgendaClick exactly once.
        assertEquals(1, agenda)
    }
}
