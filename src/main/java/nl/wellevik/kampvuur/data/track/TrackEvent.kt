package nl.wellevik.kampvuur.data.track

/** Track lifecycle events. */
sealed interface TrackEvent {
    /** A track was requested; [addedByName] is the contributor, if known. */
    data class Added(val trackId: Int, val title: String, val addedByName: String?) : TrackEvent

    /** The track can now be played. */
    data class Playable(val trackId: Int, val title: String) : TrackEvent

    /** A track was removed; [reason] is `null` when unknown. */
    data class Removed(val trackId: Int, val title: String, val reason: String?) : TrackEvent
}
