package nl.wellevik.kampvuur.network.dto

/**
 * Attendee statuses that count as an answer; anything else (such as "invited") has not answered yet.
 */
object AttendeeStatus {
    /**
     * Unknown statuses fall outside this set and count as unanswered.
     */
    val ANSWERED: Set<String> = setOf("attending", "maybe", "declined")
}
