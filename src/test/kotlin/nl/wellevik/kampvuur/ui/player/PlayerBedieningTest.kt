package nl.wellevik.kampvuur.ui.player

import nl.wellevik.kampvuur.backend.nummerVan
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The player controls of PlayerViewModel. Robolectric binds no media session, so the
 * ViewModel gets no controller: the controls must then leave playback alone, while a seek shows its
 * spot at once and the queue still loads.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerBedieningTest : StandInApp() {
    @Test
    fun withoutAControllerPlayDoesNothingAndASeekStillShowsItsPosition() {
        val anna = lid("Anna")
        backend.nummerVan(anna, "Africa")
        val vm = PlayerViewModel(
            container.queueRepository, container.trackRepository, container.playerControllerRepository,
            container.badgeNotifier, container.trackDownloadRepository, container.appVoorgrond.actief,
        )
        vm.loadQueue()
        wachtOp { vm.uiState.value.queueTracks.isNotEmpty() }
        // Without a controller none of these calls may start playback or set a current track.
        vm.onPlayPause()
        vm.onNext()
        vm.onSelectQueueItem(vm.uiState.value.queueTracks.single().id)
        // A seek still shows its position at once, although nothing plays.
        vm.onSeekTo(42_000)
        assertEquals(false to 42_000L, vm.uiState.value.isPlaying to vm.uiState.value.positionMs)
        assertEquals(null, vm.uiState.value.currentTrackId)
    }
}
