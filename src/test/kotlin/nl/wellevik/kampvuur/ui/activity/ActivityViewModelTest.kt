/*
 * Checks the activity feed end to end. Another member's 32 events are put on the backend, and an
 * ActivityViewModel built from the container loads the first page. The test then checks that
 * Anna's read marker is set and the unread count drops, that loadMore fetches the rest, and that
 * toggleCounter switches the counter off on the server.
 */
package nl.wellevik.kampvuur.ui.activity

import nl.wellevik.kampvuur.backend.activiteit
import nl.wellevik.kampvuur.backend.gebeurtenisVan
import nl.wellevik.kampvuur.backend.nummerVan
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The activity feed through ActivityViewModel as ActivityDestination builds it. */
@RunWith(RobolectricTestRunner::class)
class ActivityViewModelTest : StandInApp() {
    @Test
    fun theFeedShowsTheNewestLinesMarksThemReadPagesBackAndTheCounterSwitchesOff() {
        val anna = lid("Anna")
        val bram = backend.voegLidToe("Bram", "bram", "x")
        val nummer = backend.nummerVan(bram, "Africa")
        // 31 reactions plus one track_added make 32 events, two more than the first page of 30, so
        // loadMore has something left to fetch.
        repeat(31) { backend.gebeurtenisVan(bram, "reaction", nummer, emoji = "🔥") }
        backend.gebeurtenisVan(bram, "track_added", nummer)
        val unread = container.activityUnreadController
        val vm = ActivityViewModel(container.activityRepository, unread, container.appVoorgrond.actief)

        wachtOp { !vm.uiState.value.isLoading && backend.activiteit.gelezenTot[anna.id] != null }
        assertEquals(30, vm.uiState.value.events.size)
        // The track_added line was added last yet comes first, so the feed is ordered newest
        // first.
        assertEquals("track_added" to "Africa", vm.uiState.value.events.first().let { it.type to it.trackTitle })
        wachtOp { unread.unreadCount.value == 0 }

        vm.loadMore()
        wachtOp { vm.uiState.value.events.size == 32 }
        // 32 distinct ids show the second page neither repeats nor overlaps the first.
        assertEquals(32, vm.uiState.value.events.map { it.id }.distinct().size)

        vm.toggleCounter()
        wachtOp { !vm.uiState.value.counterEnabled }
        assertEquals(setOf(anna.id), backend.activiteit.tellerUit)
    }
}
