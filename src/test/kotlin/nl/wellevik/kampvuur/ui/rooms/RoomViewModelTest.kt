/*
 * Runs a room from the host's side through RoomViewModel after roomsRepository.createRoom has made
 * the room. Host actions are checked in the ViewModel state and in backend.muziekExtra.kamers.
 * Closing is checked in closedReason, in the empty backend.muziek.kamers and in a new ViewModel
 * for the same id.
 */
package nl.wellevik.kampvuur.ui.rooms

import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.muziek
import nl.wellevik.kampvuur.backend.muziekExtra
import nl.wellevik.kampvuur.backend.nummerVan
import nl.wellevik.kampvuur.backend.ws
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Listening along in a room through RoomViewModel as RoomsDestination builds it. Robolectric
 * binds no media service, so the player itself is not driven; the room's state on the server is.
 */
@RunWith(RobolectricTestRunner::class)
class RoomViewModelTest : StandInApp() {
    /**
     * Builds a view model for the given room id and member id with the app container's
     * repositories.
     */
    private fun vm(roomId: Int, lidId: Int) = RoomViewModel(
        container.roomsRepository, container.trackRepository, container.playerControllerRepository,
        container.trackDownloadRepository, roomId, lidId, container.appVoorgrond.actief,
    )

    @Test
    fun theHostPicksATrackSeeksAndClosesTheRoomForEveryoneInIt() {
        val anna = lid("Anna")
        val nummer = backend.nummerVan(anna, "Africa")
        // The cast to ApiResult.Success throws if creating the room failed, which fails the test.
        val kamer = (runBlocking { container.roomsRepository.createRoom() } as ApiResult.Success).value
        val vm = vm(kamer.id, anna.id)
        wachtOp { vm.uiState.value.room != null && vm.uiState.value.availableTracks.isNotEmpty() }

        vm.onHostSelectTrack(nummer.id)
        wachtOp { vm.uiState.value.currentTrack?.id == nummer.id }
        // Picking a track as host also sets the room to playing.
        assertEquals(true, vm.uiState.value.room!!.isPlaying)
        // Seeking to 90_000 makes the backend store positie 90, which is 90_000 divided by 1000.
        vm.onHostSeek(90_000)
        wachtOp { backend.muziekExtra.kamers[kamer.id]!!.positie == 90 }

        // The test waits until a backend ws connection has subscribed to "room:<id>" before
        // closing, and then expects closedReason HostClosed.
        wachtOp { backend.ws.verbindingen.any { "room:${kamer.id}" in it.topics } }
        vm.onCloseRoom()
        wachtOp { vm.uiState.value.closedReason == RoomClosedReason.HostClosed }
        assertEquals(emptyMap<Int, Any>(), backend.muziek.kamers)

        // A new view model for the closed room finishes loading with NotFound.
        val weg = vm(kamer.id, anna.id)
        wachtOp { !weg.uiState.value.isLoading }
        assertEquals(RoomClosedReason.NotFound, weg.uiState.value.closedReason)
    }
}
