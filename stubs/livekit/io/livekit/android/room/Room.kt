// Stand-in for LiveKit's io.livekit.android.room.Room: there is no voice server, so connect fails
// as the SDK does when it cannot reach one, and no event ever arrives.
package io.livekit.android.room

import io.livekit.android.ConnectOptions
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.participant.LocalParticipant
import java.io.IOException
import kotlinx.coroutines.flow.MutableSharedFlow

/** One voice room: connection, the local participant and the event stream. */
class Room internal constructor() {
    val localParticipant = LocalParticipant()
    /**
     * Nothing is ever emitted on this flow.
     */
    val events = EventListenable<RoomEvent>(MutableSharedFlow())

    /** Always throws: this build holds no WebRTC stack and reaches no LiveKit server. */
    suspend fun connect(url: String, token: String, options: ConnectOptions = ConnectOptions()) {
        throw IOException("LiveKit stand-in: no voice server in this build, not connected to $url")
    }

    fun disconnect() {}

    fun release() {}
}
