package io.livekit.android.compose.types

import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication

/**
 * Identifies a particular track publication of a participant.
 * This can represent placeholder tracks as well (tracks that still don't have an actual publication).
 */
data class TrackReference(
    override val participant: Participant,
    override val publication: TrackPublication?,
    val source: Track.Source,
) : TrackIdentifier {

    /**
     * @return true if this [TrackReference] is a placeholder, that is, there is no corresponding track publication.
     */
    fun isPlaceholder() = publication == null

    /**
     * @return true if the track is subscribed to
     */
    fun isSubscribed() = !isPlaceholder() && (publication?.subscribed ?: false)
}
