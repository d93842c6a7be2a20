package nl.wellevik.kampvuur.ui.agenda

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import nl.wellevik.kampvuur.network.dto.EventAttendeeDto
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.network.dto.VerjaardagDto
import nl.wellevik.kampvuur.ui.common.AvatarPerson

/**
 * UTC is used in both directions so a round-trip keeps the same date whatever the device zone.
 */
internal fun LocalDate.toUtcEpochMillis(): Long =
    atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

internal fun Long.toLocalDateFromUtcEpochMillis(): LocalDate =
    Instant.ofEpochMilli(this).atZone(ZoneOffset.UTC).toLocalDate()

/**
 * Keeps the date as written in the string's own offset, not the device zone, so near midnight it
 * can differ from startLocalDateTime's date. Strings without an offset give null.
 */
internal fun parseIsoDate(iso8601: String): LocalDate? = runCatching {
    OffsetDateTime.parse(iso8601).toLocalDate()
}.getOrNull()

internal fun List<EventAttendeeDto>.toAvatarPeople(
    members: List<MemberOut>,
): List<AvatarPerson> {
    val byId = members.associateBy { it.id }
    return map { a ->
        AvatarPerson(
            a.memberName,
            byId[a.memberId]?.avatarUrl,
        )
    }
}

internal fun EventDto.startDate(): LocalDate? = parseIsoDate(startsAt)

/** Parse the ISO 8601 start time into the user's local timezone. */
internal fun EventDto.startLocalDateTime(): LocalDateTime? = runCatching {
    OffsetDateTime.parse(startsAt)
        .atZoneSameInstant(ZoneId.systemDefault())
        .toLocalDateTime()
}.getOrNull()

/** Parse the ISO 8601 end time (if any) into the user's local timezone. */
internal fun EventDto.endLocalDateTime(): LocalDateTime? = endsAt?.let {
    runCatching {
        OffsetDateTime.parse(it).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
    }
        .getOrNull()
}

/**
 * Unlike the other parsers, this throws on a malformed date.
 */
internal fun VerjaardagDto.parsedDate(): LocalDate = LocalDate.parse(date)

/** `endsAt` truncated to a calendar date. Without a parseable end it falls
 * back to `startDate()`, and to `LocalDate.MIN` when that is missing too. */
internal fun EventDto.endDate(): LocalDate =
    endsAt?.let { parseIsoDate(it) } ?: startDate() ?: LocalDate.MIN

internal val EventDto.isMultiDay: Boolean get() {
    val s = startDate() ?: return false
    // Without a parseable end, endDate equals the start date, so this is false.
    return endDate().isAfter(s)
}

internal fun EventDto.durationInDays(): Int {
    val s = startDate() ?: return 1
    val e = endDate()
    if (e.isBefore(s)) return 1
    // Both ends count: June 3 to June 5 gives 2 + 1 = 3.
    return (ChronoUnit.DAYS.between(s, e).toInt() + 1)
}

internal fun EventDto.isOngoing(today: LocalDate): Boolean {
    val s = startDate() ?: return false
    val e = endDate()
    return !today.isBefore(s) && !today.isAfter(e)
}

/** 1-based day number (`today - start + 1`). Returns `1` if the start date
 * can't be parsed. */
internal fun EventDto.dayNumber(today: LocalDate): Int {
    val s = startDate() ?: return 1
    // Zero or negative before the start, e.g. start June 3, today June 1 gives -1.
    return ChronoUnit.DAYS.between(s, today).toInt() + 1
}

/** Every distinct calendar date the event touches, inclusive. Single-day
 * events return a one-element list; multi-day fans out per day. */
internal fun EventDto.spansDates(): List<LocalDate> {
    val s = startDate() ?: return emptyList()
    val e = endDate()
    // An end before the start collapses to the start day alone.
    if (e.isBefore(s)) return listOf(s)
    val out = mutableListOf<LocalDate>()
    var d = s
    while (!d.isAfter(e)) {
        out.add(d)
        d = d.plusDays(1)
    }
    return out
}
