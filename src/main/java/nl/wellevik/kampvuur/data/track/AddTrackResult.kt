package nl.wellevik.kampvuur.data.track

import nl.wellevik.kampvuur.network.dto.TrackDto

/** Outcome of adding a track: either it was added right away ... */
sealed interface AddTrackResult {
    /**
     * Holds the track as the server returned it, so callers can show it without fetching it again.
     */
    data class Added(val track: TrackDto) : AddTrackResult

    /** ... or it was queued, with [message] as a note for the user. */
    data class Queued(val message: String) : AddTrackResult
}
