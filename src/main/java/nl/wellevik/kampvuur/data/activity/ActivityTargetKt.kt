@file:JvmName("ActivityTargetKt")

package nl.wellevik.kampvuur.data.activity

import nl.wellevik.kampvuur.network.dto.ActivityEventDto

/**
 * Leidt `ActivityTarget` af uit de velden van een [ActivityEventDto].
 *
 * Als het benodigde id leeg is (`null`) of het type onbekend is → `null` returnen.
 */
fun activityTarget(event: ActivityEventDto): ActivityTarget? = when (event.type) {
    "reaction", "vote", "track_added" ->
        event.trackId?.let { ActivityTarget.Nummer(it) }
    "quote_added", "quote_changed" ->
        event.quoteId?.let { ActivityTarget.Quote(it) }
    "date_poll_created" ->
        event.datePollId?.let { ActivityTarget.Prikker(it) }
    "badge_earned" ->
        event.badgeKey?.let { badge -> ActivityTarget.Badge(event.actorMemberId, event.actorName, badge) }
    "event_created" ->
        event.eventId?.let { ActivityTarget.Afspraak(it) }
    else -> null
}
