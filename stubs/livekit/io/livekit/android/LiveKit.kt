// Stand-in for the LiveKit Android SDK (io.livekit.android): no voice server is reachable in this
// build, so a Room made here connects to nothing and carries no audio (see Room.connect).
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room
import okhttp3.OkHttpClient

/** Entry point of the SDK: [init] and [create] with only the arguments the app passes. */
object LiveKit {
    /** The real SDK loads WebRTC here; the stand-in has nothing to load. */
    fun init(appContext: Context) {}

    /**
     * Options and overrides are ignored; the Room never connects.
     */
    fun create(
        appContext: Context,
        options: RoomOptions = RoomOptions(),
        overrides: LiveKitOverrides = LiveKitOverrides(),
    ): Room = Room()
}

/** Room settings; the app uses the defaults. */
class RoomOptions

/** Components to swap in; the app hands its own OkHttp client. */
data class LiveKitOverrides(val okHttpClient: OkHttpClient? = null)

/** Options for [Room.connect]; the app uses the defaults. */
class ConnectOptions
