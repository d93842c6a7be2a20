/*
 * Holds the event-type strings as compile-time constants, so code can compare or send one shared
 * spelling instead of repeating string literals.
 */
package nl.wellevik.kampvuur.network.dto

/**
 * Bekende `type`-waarden van activiteit-events.
 */
object ActivityEventType
{
    const val TRACK_ADDED = "track_added"
    const val QUOTE_ADDED = "quote_added"
    const val QUOTE_CHANGED = "quote_changed"
    const val EVENT_CREATED = "event_created"
    const val DATE_POLL_CREATED = "date_poll_created"
    const val VOTE = "vote"
    const val REACTION = "reaction"
    const val NAME_CHANGED = "name_changed"
    const val BADGE_EARNED = "badge_earned"
}
