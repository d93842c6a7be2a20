// Stand-in for LiveKit compose components' io.livekit.android.compose.types.TrackIdentifier, which
// the vendored TrackReference implements.
package io.livekit.android.compose.types

import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.TrackPublication

/** Points at a track of a participant, or at its placeholder when [publication] is null. */
interface TrackIdentifier {
    val participant: Participant
    val publication: TrackPublication?
}
