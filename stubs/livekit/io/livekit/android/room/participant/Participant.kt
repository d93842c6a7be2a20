// Stand-in for LiveKit's io.livekit.android.room.participant (Participant, LocalParticipant): with
// no server nothing is published, so the local participant reports every change as not done.
package io.livekit.android.room.participant

import io.livekit.android.room.track.screencapture.ScreenCaptureParams

/** Someone in a room, known by [identity] and an optional display [name]. */
open class Participant(val identity: Identity?, val name: String?) {
    @JvmInline
    value class Identity(val value: String)
}

/** This device in the room. */
class LocalParticipant internal constructor() : Participant(null, null) {
    /** Returns false: without a connection no microphone track is published. */
    suspend fun setMicrophoneEnabled(enabled: Boolean): Boolean = false

    /** Returns false: without a connection no screen is shared. */
    suspend fun setScreenShareEnabled(enabled: Boolean, screenCaptureParams: ScreenCaptureParams? = null): Boolean =
        false
}
