package nl.wellevik.kampvuur.data.util

import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

private val shortDateFormatter: DateTimeFormatter =
    DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(Locale.getDefault())

private val shortDateTimeFormatter: DateTimeFormatter =
    DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(Locale.getDefault())

private val clockTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

/** Locale medium date + short time. */
private val fullDateTimeFormatter: DateTimeFormatter =
    DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
        .withLocale(Locale.getDefault())

private val dayMonthFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("d MMM", Locale.getDefault())

private val dayMonthYearFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("d MMM yyyy", Locale.getDefault())

private val weekdayDayMonthFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("EEE d MMM", Locale.getDefault())

/**
 * Parses an ISO8601 instant coming from the server, tolerating responses that
 * omit the zone offset (interpreted as UTC). Returns null if [iso8601] can't be
 * read as a moment in time at all.
 */
fun parseServerMoment(iso8601: String): OffsetDateTime? =
    runCatching { OffsetDateTime.parse(iso8601) }.getOrNull()
        ?: runCatching { LocalDateTime.parse(iso8601).atOffset(ZoneOffset.UTC) }.getOrNull()

/**
 * Locale short date for an ISO8601 moment, in the moment's own offset.
 * Returns "" if [iso8601] can't be parsed.
 */
fun formatShortDate(iso8601: String): String =
    parseServerMoment(iso8601)?.format(shortDateFormatter) ?: ""

/** Locale short date + time for an ISO8601 moment, in the moment's own offset. Returns "" if unparseable. */
fun formatShortDateTime(iso8601: String): String =
    parseServerMoment(iso8601)?.format(shortDateTimeFormatter) ?: ""

/**
 * Short 24-hour clock time ("20:00") for an ISO8601 instant, interpreted in the device
 * zone. Returns "" if [iso8601] can't be parsed.
 */
fun formatClockTime(iso8601: String): String =
    parseServerMoment(iso8601)
        ?.atZoneSameInstant(ZoneId.systemDefault())
        ?.format(clockTimeFormatter) ?: ""

/**
 * Locale medium date + short time for an ISO8601 moment, interpreted in the device zone.
 * Returns "" if unparseable.
 */
fun formatFullDateTime(iso8601: String): String =
    parseServerMoment(iso8601)
        ?.atZoneSameInstant(ZoneId.systemDefault())
        ?.format(fullDateTimeFormatter) ?: ""

/**
 * The calendar date ([java.time.LocalDate]) an instant falls on, interpreted in the device
 * zone. Null for an unparseable instant.
 */
fun localDateInDeviceZone(iso8601: String): LocalDate? =
    parseServerMoment(iso8601)?.atZoneSameInstant(ZoneId.systemDefault())?.toLocalDate()

/**
 * Weekday + short date ("vr 14 aug"), interpreted in the device zone.
 * Returns "" if [iso8601] can't be parsed.
 */
fun formatWeekdayDate(iso8601: String): String =
    parseServerMoment(iso8601)
        ?.atZoneSameInstant(ZoneId.systemDefault())
        ?.format(weekdayDayMonthFormatter) ?: ""

/**
 * Relative "time ago" label ("net", "5 min", "2 uur", "gisteren 20:00"). Older moments
 * show a short date, with the year once it differs from the current one.
 * Returns "" if [iso8601] can't be parsed.
 */
fun formatRelativeTime(iso8601: String, now: OffsetDateTime = OffsetDateTime.now()): String {
    // An unparseable moment yields an empty label rather than an exception, matching the other
    // formatters in this file.
    val then = parseServerMoment(iso8601) ?: return ""
    // A moment in the future gives a negative count, which falls into the "net" branch, so clock
    // skew never shows a negative age.
    val seconds = Duration.between(then, now).seconds
    val zone = ZoneId.systemDefault()
    val thenZoned = then.atZoneSameInstant(zone)
    val nowZoned = now.atZoneSameInstant(zone)
    // The order of the branches matters: anything under 24 hours is labelled in hours even if it
    // was on the previous calendar day, so "gisteren" only appears for moments at least a day old,
    // e.g. 30 hours ago.
    return when {
        seconds < 60 -> "net"
        seconds < 3600 -> "${seconds / 60} min"
        seconds < 86400 -> "${seconds / 3600} uur"
        // Calendar days are compared in the device zone, not in the offset the server sent, so
        // "yesterday" follows the user's local midnight.
        thenZoned.toLocalDate() == nowZoned.toLocalDate().minusDays(1) ->
            "gisteren ${thenZoned.format(clockTimeFormatter)}"
        thenZoned.year == nowZoned.year -> thenZoned.format(dayMonthFormatter)
        else -> thenZoned.format(dayMonthYearFormatter)
    }
}

/**
 * Relative "time until" label for a future moment. Unlike [formatRelativeTime], this
 * looks *forward* and returns the wording that fits each horizon:
 *  - under a minute  → "over minder dan een minuut"
 *  - under an hour   → "over N min"
 *  - under a day     → "over N uur" (rounded to the nearest hour)
 *  - further out     → "op 12 aug" (short date, with the year once it differs)
 *
 * Returns null when [iso8601] can't be parsed or is not in the future.
 */
fun formatRelativeTimeUntil(iso8601: String, now: OffsetDateTime = OffsetDateTime.now()): String? {
    val due = parseServerMoment(iso8601) ?: return null
    // Seconds are truncated toward zero, so 59.9 seconds ahead counts as 59.
    val seconds = Duration.between(now, due).seconds
    if (seconds <= 0) return null
    return when {
        seconds < 60 -> "over minder dan een minuut"
        seconds < 3600 -> "over ${seconds / 60} min"
        // Adding half an hour before the integer division rounds to the nearest hour: 5400 s gives
        // 7200 / 3600 = 2 uur. Near the upper end, 84600 s gives "over 24 uur".
        seconds < 86400 -> "over ${(seconds + 1800) / 3600} uur"
        else -> {
            val dueZoned = due.atZoneSameInstant(ZoneId.systemDefault())
            // The year of the due moment in the device zone is compared with the year of now in
            // its own offset, so the year can be shown or hidden wrongly around New Year when
            // these zones differ.
            val formatter = if (dueZoned.year == now.year) dayMonthFormatter else dayMonthYearFormatter
            "op ${dueZoned.format(formatter)}"
        }
    }
}
