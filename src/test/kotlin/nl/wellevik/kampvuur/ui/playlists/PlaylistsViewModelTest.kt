/*
 * Runs playlists through PlaylistsViewModel on container.playlistsRepository and checks names and
 * track ids in backend.muziek.afspeellijsten. vm() returns only after the first load has finished,
 * so every test starts from loaded state. The tests cover creating with and without a track,
 * adding, opening, removing a track and deleting.
 */
package nl.wellevik.kampvuur.ui.playlists

import nl.wellevik.kampvuur.backend.muziek
import nl.wellevik.kampvuur.backend.nummerVan
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Playlists through PlaylistsViewModel and the app's PlaylistsRepository. */
@RunWith(RobolectricTestRunner::class)
class PlaylistsViewModelTest : StandInApp() {
    /**
     * The wait sits inside the helper, so actions are never sent while the initial load is still
     * running.
     */
    private fun vm() = PlaylistsViewModel(container.playlistsRepository, container.appVoorgrond.actief)
        .also { vm -> wachtOp { !vm.uiState.value.isLoading } }

    @Test
    fun aTrackGoesIntoANewPlaylistAndTheDialogStaysOpenWhenItFails() {
        val anna = lid("Anna")
        val nummer = backend.nummerVan(anna, "Africa").id
        val vm = vm()
        // klaar counts calls to the completion callback, which is how the test tells whether the
        // dialog would close.
        var klaar = 0
        vm.onCreateAndAddTrack("  Zomer  ", nummer) { klaar++ }
        wachtOp { klaar == 1 }
        // The name "  Zomer  " is stored trimmed, and the new playlist holds just the one track.
        assertEquals("Zomer", backend.muziek.afspeellijsten.single().naam)
        assertEquals(listOf(nummer), backend.muziek.afspeellijsten.single().nummers)

        // Track 999 does not exist, so adding it fails with an Error event and the callback is not
        // called; klaar stays 1.
        vm.onAddTrackToPlaylist(backend.muziek.afspeellijsten.single().id, 999) { klaar++ }
        assertEquals(PlaylistsEvent.Error("Kon track niet toevoegen"), volgende(vm.events))
        assertEquals(1, klaar)
    }

    @Test
    fun playlistsAreCreatedOpenedTrimmedAndDeleted() {
        val anna = lid("Anna")
        val nummer = backend.nummerVan(anna, "Africa").id
        val vm = vm()
        // A blank name creates nothing, so only "Roadtrip" makes a playlist and the list size is
        // 1.
        vm.onCreate("   ")
        vm.onCreate("Roadtrip")
        wachtOp { vm.uiState.value.playlists.size == 1 }
        val lijst = vm.uiState.value.playlists.single()
        // The track is added on the backend directly, not through the view model, so it shows up
        // only through the tracks that onOpen loads.
        backend.muziek.afspeellijsten.single().nummers += nummer

        vm.onOpen(lijst)
        wachtOp { vm.uiState.value.openedPlaylistTracks.size == 1 }
        vm.onRemoveTrack(lijst.id, nummer)
        wachtOp { vm.uiState.value.openedPlaylistTracks.isEmpty() }

        // Deleting the opened playlist also clears openedPlaylist, and the backend keeps no
        // playlists.
        vm.onDelete(lijst.id)
        wachtOp { vm.uiState.value.playlists.isEmpty() }
        assertEquals(null, vm.uiState.value.openedPlaylist)
        assertTrue(backend.muziek.afspeellijsten.isEmpty())
    }
}
