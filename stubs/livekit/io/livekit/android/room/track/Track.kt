// Stand-in for LiveKit's io.livekit.android.room.track (Track.Source, TrackPublication): the
// stand-in room carries no tracks.
package io.livekit.android.room.track

/** A media track; the app only names its source. */
abstract class Track {
    /**
     * Only SCREEN_SHARE; LiveKit has more sources.
     */
    enum class Source { SCREEN_SHARE }
}

/** A published track; without a server none is ever subscribed. */
open class TrackPublication {
    open val subscribed: Boolean get() = false
}
