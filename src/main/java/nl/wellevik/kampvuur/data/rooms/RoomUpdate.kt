package nl.wellevik.kampvuur.data.rooms

import nl.wellevik.kampvuur.network.dto.RoomDto

/**
 * An update for a room: either its new state, or the notice that it was closed.
 */
sealed interface RoomUpdate {
    /**
     * Carries the room's new state as a RoomDto.
     */
    data class State(val room: RoomDto) : RoomUpdate
    /**
     * Carries no data; it only signals that the room was closed.
     */
    data object Closed : RoomUpdate
}
