/*
 * Switches the Rooms tab between the room list and one open room, driven by a single nullable room
 * id held in composition state. When an id is set, a RoomViewModel is built in a ViewModelStore
 * owned by that room and RoomScreen is shown; clearing the id through onBack or system back
 * returns to RoomsListScreen. The list ViewModel lives in the surrounding default owner instead.
 */
package nl.wellevik.kampvuur.ui.rooms

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.wellevik.kampvuur.di.AppContainer

/**
 * Top-level ingang voor de Rooms-tab: beheert de navigatie tussen lijst en detail.
 */
@Composable
fun RoomsDestination(
    container: AppContainer,
    currentMemberId: Int,
) {
    var openRoomId by remember { mutableStateOf<Int?>(null) }

    // Systeem-back vanuit de kamer keert terug naar de lijst.
    BackHandler(enabled = openRoomId != null) { openRoomId = null }

    // Local val lets the compiler smart-cast the id to Int for the factory and key.
    val roomId = openRoomId
    if (roomId != null) {
        // Keyed per room id so each room gets its own RoomViewModel instead of reusing the one
        // from a previously opened room. The store lives only while this room is shown.
        val roomStoreOwner = remember(roomId) {
            // remember(roomId) makes a fresh store per id, so switching rooms never reuses another
            // room's ViewModel.
            object : ViewModelStoreOwner {
                override val viewModelStore = ViewModelStore()
            }
        }
        DisposableEffect(roomStoreOwner) {
            // Clearing the store calls onCleared and cancels viewModelScope, stopping that room's
            // polling, updates and ticker when the id changes or the room branch leaves
            // composition.
            onDispose { roomStoreOwner.viewModelStore.clear() }
        }
        val roomViewModel = viewModel<RoomViewModel>(
            viewModelStoreOwner = roomStoreOwner,
            key = "room-$roomId",
            factory = object : ViewModelProvider.Factory {
                // The factory ignores modelClass and builds a RoomViewModel whatever class is
                // requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    RoomViewModel(
                        roomsRepository = container.roomsRepository,
                        trackRepository = container.trackRepository,
                        controllerRepository = container.playerControllerRepository,
                        downloadRepository = container.trackDownloadRepository,
                        roomId = roomId,
                        currentMemberId = currentMemberId,
                        voorgrond = container.appVoorgrond.actief,
                    ) as T
            },
        )
        RoomScreen(
            viewModel = roomViewModel,
            currentMemberId = currentMemberId,
            onBack = { openRoomId = null },
        )
    } else {
        // Stored in the default owner, so the same list ViewModel is reused after returning from a
        // room.
        val listViewModel = viewModel<RoomsListViewModel>(
            factory = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    RoomsListViewModel(
                        roomsRepository = container.roomsRepository,
                        voorgrond = container.appVoorgrond.actief,
                    ) as T
            },
        )
        RoomsListScreen(
            viewModel = listViewModel,
            onOpenRoom = { id -> openRoomId = id },
        )
    }
}
