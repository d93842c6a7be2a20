package nl.wellevik.kampvuur.data.track

/** Outcome of deleting a track: either it was deleted right away ... */
sealed interface DeleteTrackResult {
    data object Deleted : DeleteTrackResult

    /** ... or the delete was queued, with [message] as a note for the user. */
    data class Queued(val message: String) : DeleteTrackResult
}
