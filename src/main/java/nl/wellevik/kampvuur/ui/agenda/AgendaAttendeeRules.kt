package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.AttendeeStatus
import nl.wellevik.kampvuur.network.dto.EventAttendeeDto
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.MemberOut

/**
 * Statuses are compared as exact strings, so a value matching none of the three lands only in
 * notResponded, and only if it is not in AttendeeStatus.ANSWERED.
 */
internal fun bucketEventAttendees(
    event: EventDto,
    members: List<MemberOut>,
): EventAttendeeBuckets {
    val going = event.attendees.filter { it.status == "attending" }
    val maybe = event.attendees.filter { it.status == "maybe" }
    val notComing = event.attendees.filter { it.status == "declined" }

    // "Nog geen reactie" = attendees that haven't answered yet. For
    // openSignup events, every member without an attendee entry is
    // appended as an "invited" placeholder.
    val notResponded: List<EventAttendeeDto> = if (event.openSignup) {
        val listed = event.attendees.map { it.memberId }.toSet()
        // Open-signup members already in the attendee list are skipped, so nobody appears twice;
        // attendees with an unanswered status are kept alongside the generated "invited" entries.
        event.attendees.filter { it.status !in AttendeeStatus.ANSWERED } +
            members
                .filter { it.id !in listed }
                .map { m ->
                    EventAttendeeDto(
                        memberId = m.id,
                        memberName = m.name,
                        status = "invited",
                    )
                }
    } else {
        event.attendees.filter { it.status !in AttendeeStatus.ANSWERED }
    }

    // Denominator: all members for openSignup events, otherwise the attendee list size.
    val total = if (event.openSignup) members.size else event.attendees.size

    // The bucket sizes need not add up to total: for open signup it counts all members, and
    // attendees whose ids are missing from members still show in the buckets.
    return EventAttendeeBuckets(
        going,
        maybe,
        notComing,
        notResponded,
        total,
    )
}

/**
 * Tapping an RSVP chip toggles: pressing the already-active chip clears
 * the RSVP. Returns the new RSVP (or `null` to clear).
 */
internal fun toggleRsvp(myStatus: String?, tapped: String): String? =
    if (myStatus == tapped) null else tapped
