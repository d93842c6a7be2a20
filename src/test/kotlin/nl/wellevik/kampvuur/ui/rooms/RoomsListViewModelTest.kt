/*
 * Opens the room list through RoomsListViewModel, starts a room and checks that a Created event
 * carries its id. After a reload the list holds that room with Anna as host, and a second start is
 * refused.
 */
package nl.wellevik.kampvuur.ui.rooms

import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The list of listening rooms and starting one, through RoomsListViewModel. */
@RunWith(RobolectricTestRunner::class)
class RoomsListViewModelTest : StandInApp() {
    @Test
    fun startingARoomOpensItAndASecondOneIsRefused() {
        val anna = lid("Anna")
        val vm = RoomsListViewModel(container.roomsRepository, container.appVoorgrond.actief)
        wachtOp { !vm.uiState.value.isLoading }
        vm.onCreateRoom()
        // The next event must be Created; the cast fails the test otherwise.
        val aangemaakt = volgende(vm.events) as RoomsListEvent.Created
        // The test calls load itself before it checks the list.
        vm.load()
        wachtOp { vm.uiState.value.rooms.isNotEmpty() }
        assertEquals(aangemaakt.roomId, vm.uiState.value.rooms.single().id)
        assertEquals(anna.id, vm.uiState.value.rooms.single().hostMemberId)

        // Anna already hosts a room, so a second one is refused with "Je hebt al een kamer".
        vm.onCreateRoom()
        assertEquals(RoomsListEvent.Error("Je hebt al een kamer"), volgende(vm.events))
    }
}
