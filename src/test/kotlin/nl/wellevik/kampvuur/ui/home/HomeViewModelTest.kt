/*
 * Builds HomeViewModel for Anna against a seeded backend and checks three cards once the month
 * overview has loaded. The activity card must keep the last three events, newest first. The
 * pending card must list only the poll in a channel Anna belongs to. The month overview must fall
 * back to last month when this month has no tracks.
 */
package nl.wellevik.kampvuur.ui.home

import java.time.ZoneOffset
import java.time.ZonedDateTime
import nl.wellevik.kampvuur.backend.Nummer
import nl.wellevik.kampvuur.backend.gebeurtenisVan
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.muziek
import nl.wellevik.kampvuur.backend.peilingVan
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home cards that read activity, open polls and the month overview, through HomeViewModel. */
@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest : StandInApp() {
    @Test
    fun theLastThreeLinesAnOpenPollAndLastMonthWhenThisMonthIsEmpty() {
        val anna = lid("Anna")
        val bram = backend.voegLidToe("Bram", "bram", "x")
        // Four events in order; the card shows the last three reversed, so "vote" drops out.
        listOf("vote", "reaction", "track_added", "badge_earned").forEach { backend.gebeurtenisVan(bram, it) }
        val kanaal = backend.kanaalVan(bram, "algemeen", leden = listOf(bram, anna))
        val peiling = backend.peilingVan(bram, kanaal, "Pizza of friet?", listOf("Pizza", "Friet"))
        // A poll in a besloten channel Anna is not in; it must not reach her pending card.
        backend.peilingVan(bram, backend.kanaalVan(bram, "besloten", besloten = true), "Niet voor Anna", listOf("Ja"))
        // One month back in UTC, so the expected month number matches the track's timestamp.
        val vorigeMaand = ZonedDateTime.now(ZoneOffset.UTC).minusMonths(1)
        // The only track was added a month ago, leaving this month empty.
        backend.muziek.nummers += Nummer(1, "Oud", "Oud", null, bram, vorigeMaand.toInstant().toString())

        val c = container
        val vm = HomeViewModel(
            c.voiceRepository, c.agendaRepository, c.gamesRepository, c.activityRepository,
            c.pollsRepository, c.statsRepository, anna.id, c.appVoorgrond.actief,
        )
        // Waits on the month overview only; the casts below expect the other cards to be loaded by
        // then as well.
        wachtOp { vm.uiState.value.monthOverview is HomeBlock.Loaded }
        val s = vm.uiState.value
        assertEquals(listOf("badge_earned", "track_added", "reaction"), (s.activity as HomeBlock.Loaded).value!!.map { it.type })
        val wacht = (s.pendingForYou as HomeBlock.Loaded).value!!
        // The pending item carries the poll's title, channel id and message id.
        assertEquals(listOf(Triple("Pizza of friet?", kanaal.id, peiling.berichtId)), wacht.map { Triple(it.title, it.channelId, it.messageId) })
        val maand = (s.monthOverview as HomeBlock.Loaded).value!!
        // Expected pair: last month's number and one track added.
        assertEquals(vorigeMaand.monthValue to 1, maand.month to maand.tracksAdded)
    }
}
