/*
 * Checks the YouTube search used by the add-track sheet. Results are marked against the track list
 * and the queue, and the number of searches left comes back with them; at zero the search instead
 * returns a Failure with a message.
 */
package nl.wellevik.kampvuur.ui.tracklist

import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.muziek
import nl.wellevik.kampvuur.backend.muziekExtra
import nl.wellevik.kampvuur.backend.nummerVan
import nl.wellevik.kampvuur.backend.youtubeVideo
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.youtube.YoutubeSearchOutcome
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Searching YouTube from the add-track sheet, through TrackListViewModel and YoutubeSearchPolicy. */
@RunWith(RobolectricTestRunner::class)
class YoutubeZoekenTest : StandInApp() {
    @Test
    fun aSearchMarksWhatIsListedOrQueuedAndUsesUpTheQuota() {
        val anna = lid("Anna")
        // abc123 is tied to Anna's listed track and def456 gets queued by the add below. ghi789
        // (Rosanna) must not match the query africa.
        backend.youtubeVideo("abc123", "Africa", "Toto", backend.nummerVan(anna, "Africa"))
        backend.youtubeVideo("def456", "Africa (live)", "Toto")
        backend.youtubeVideo("ghi789", "Rosanna", "Toto")
        val vm = TrackListViewModel(
            container.trackRepository, container.badgeNotifier, container.tagCatalogCache, container.youtubeSearchPolicy,
            container.statsRepository, container.appVoorgrond.actief, container.trackEvents,
        )
        vm.onAddTrack("https://youtu.be/def456", isLanFragment = false)
        wachtOp { backend.muziek.wachtrij.isNotEmpty() }

        val uitkomst = (runBlocking { vm.searchYoutube("africa") } as ApiResult.Success<YoutubeSearchOutcome>).value
        assertEquals(listOf(Triple("abc123", true, false), Triple("def456", false, true)),
            uitkomst.resultaten.map { Triple(it.videoId, it.alreadyInList, it.alreadyQueued) })
        assertEquals(99, uitkomst.zoekopdrachtenOver)

        // With the backend's remaining searches set to 0, the next search must return
        // ApiResult.Failure with this detail instead of results.
        backend.muziekExtra.zoekopdrachtenOver = 0
        assertEquals("Het zoekquotum voor vandaag is op", (runBlocking { vm.searchYoutube("toto") } as ApiResult.Failure).detail)
    }
}
