/*
 * Holds WebSocket event type names as string constants, grouped by blank lines into related sets.
 */
package nl.wellevik.kampvuur.network.dto

/**
 * WebSocket event type names.
 */
object WsEventType {
    const val MESSAGE = "message"
    const val EDIT = "edit"
    const val DM_REACTIE = "dm_reactie"

    const val INAPP = "inapp"
    const val PIN = "pin"
    const val POLL = "poll"
    const val PRACTICAL = "practical"
    const val PARTY = "party"
    /**
     * Uses a hyphen where most names here use underscores; keep the value exactly as written.
     */
    const val PARTY_DELETED = "party-deleted"

    const val REACTION = "reaction"
    const val QUESTION = "question"
    const val QUESTION_ARMING = "question_arming"
    const val QUESTION_RESULT = "question_result"
    const val ATTENDANCE = "attendance"
    const val ANSWER_PROGRESS = "answer_progress"

    /**
     * Also hyphenated, like PARTY_DELETED.
     */
    const val NOW_PLAYING = "now-playing"
    const val TRACK_ADDED = "track_added"
    const val TRACK_PLAYABLE = "track_playable"
    const val TRACK_REMOVED = "track_removed"

    const val SESSION = "session"
    const val STATE = "state"
    const val CLOSED = "closed"
    const val FINISHED = "finished"
    const val READY_PROGRESS = "ready_progress"
    const val INTREKKEN = "intrekken"

    const val DELIVERY = "delivery"
    /**
     * Same string as WsAction.TYPING, but a separate constant: changing one does not change the
     * other.
     */
    const val TYPING = "typing"
    const val LINK_PREVIEW = "link_preview"
}
