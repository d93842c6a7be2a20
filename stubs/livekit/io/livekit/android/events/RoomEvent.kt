// Stand-in for LiveKit's io.livekit.android.events (RoomEvent, EventListenable): the stand-in Room
// never emits one, because it never connects.
package io.livekit.android.events

import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import kotlinx.coroutines.flow.SharedFlow

/** Gives the events of a [Room] as a flow. */
class EventListenable<out T>(val events: SharedFlow<T>)

/** The room events the app reacts to. */
sealed class RoomEvent(val room: Room) {
    class ActiveSpeakersChanged(room: Room, val speakers: List<Participant>) : RoomEvent(room)
    class ParticipantConnected(room: Room, val participant: Participant) : RoomEvent(room)
    class ParticipantDisconnected(room: Room, val participant: Participant) : RoomEvent(room)
    class Disconnected(room: Room, val error: Exception?) : RoomEvent(room)
}
