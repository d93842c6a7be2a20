package nl.wellevik.kampvuur.ui.rooms

/**
 * One-off events from the room list: a room was created (open it), or an error to show.
 */
sealed interface RoomsListEvent {
    data class Created(val roomId: Int) : RoomsListEvent
    data class Error(val message: String) : RoomsListEvent
}
