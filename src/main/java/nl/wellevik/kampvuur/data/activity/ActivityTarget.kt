package nl.wellevik.kampvuur.data.activity

/**
 * Doel waarnaar een activiteit-event verwijst:
 * - track_id  → Nummer   (reaction | vote | track_added)
 * - quote_id  → Quote    (quote_added | quote_changed — één target voor allebei)
 * - date_poll_id → Prikker (date_poll_created)
 * - badge_key + actor_member_id → Badge (badge_earned)
 * - event_id  → Afspraak (event_created)
 */
sealed interface ActivityTarget {
    /** reaction | vote | track_added */
    data class Nummer(val trackId: Int) : ActivityTarget

    /** quote_added | quote_changed */
    data class Quote(val quoteId: Int) : ActivityTarget

    /** date_poll_created */
    data class Prikker(val datePollId: Int) : ActivityTarget

    /** badge_earned */
    data class Badge(val memberId: Int, val memberNaam: String, val badgeKey: String) : ActivityTarget

    /** event_created */
    data class Afspraak(val eventId: Int) : ActivityTarget
}
