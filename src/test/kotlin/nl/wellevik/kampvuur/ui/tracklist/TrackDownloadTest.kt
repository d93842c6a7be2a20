/*
 * Checks a row's download button through ToggleDownloadAction, with the track from
 * TrackListViewModel and container.trackDownloadRepository. The first action starts from an empty
 * state map and downloads the track. A second action, built from the repository's current states,
 * removes the local file.
 */
package nl.wellevik.kampvuur.ui.tracklist

import androidx.compose.runtime.mutableStateOf
import nl.wellevik.kampvuur.backend.nummerVan
import nl.wellevik.kampvuur.data.download.DownloadState
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The row's download button fetches the audio for offline play and a second tap removes it. */
@RunWith(RobolectricTestRunner::class)
class TrackDownloadTest : StandInApp() {
    @Test
    fun aTrackIsDownloadedForOfflinePlayAndRemovedAgain() {
        val anna = lid("Anna")
        val nummer = backend.nummerVan(anna, "Africa")
        val vm = TrackListViewModel(
            container.trackRepository, container.badgeNotifier, container.tagCatalogCache,
            container.youtubeSearchPolicy, container.statsRepository, container.appVoorgrond.actief,
        )
        wachtOp { vm.uiState.value.tracks.isNotEmpty() }
        val downloads = container.trackDownloadRepository
        // The empty state map makes the action treat the track as not downloaded, so invoking it
        // starts the download.
        val knop = ToggleDownloadAction(vm.uiState.value.tracks.single(), downloads, mutableStateOf(emptyMap()))
        knop()
        wachtOp { downloads.stateFor(nummer.id) is DownloadState.Downloaded }
        // The local file holds the text "Africa", which is what the backend serves for this track.
        assertEquals("Africa", downloads.localFile(nummer.id)!!.readText())

        val bestand = downloads.localFile(nummer.id)!!
        // This action gets a snapshot of downloads.states, in which the track is Downloaded, so
        // invoking it deletes the file and localFile turns null.
        ToggleDownloadAction(vm.uiState.value.tracks.single(), downloads, downloads.states.let { s -> mutableStateOf(s.value) })()
        assertNull(downloads.localFile(nummer.id))
        assertEquals(false, bestand.exists())
    }
}
