// Stand-in for LiveKit compose components' io.livekit.android.compose.state.rememberTracks: the
// stand-in room carries no tracks, so the list stays empty.
package io.livekit.android.compose.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import io.livekit.android.compose.types.TrackReference
import io.livekit.android.room.Room
import io.livekit.android.room.track.Track

/** The room's tracks of the given [sources]; always empty here. */
@Composable
fun rememberTracks(sources: List<Track.Source>, passedRoom: Room? = null): State<List<TrackReference>> =
    remember { mutableStateOf(emptyList()) }
