/*
 * Turns a date-poll option into display text: the ISO date becomes a short AgendaNL-locale label,
 * the optional times become a range, and the date and time range are joined.
 */
package nl.wellevik.kampvuur.ui.agenda

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import nl.wellevik.kampvuur.network.dto.DatePollOptionDto

private val OptionDateFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("EEE d MMM", AgendaNL)

fun DatePollOptionDto.formattedDate(): String =
    runCatching {
        // Unparseable dates fall back to the raw string.
        LocalDate.parse(date).format(OptionDateFormatter)
    }.getOrDefault(date)

fun DatePollOptionDto.formattedTimeRange(): String? {
    val start = startTime ?: return null
    // An end time without a start time is ignored.
    return if (endTime != null) "$start–$endTime" else start
}

fun DatePollOptionDto.formattedDateWithTime(): String {
    val time = formattedTimeRange()
    val date = formattedDate()
    return if (time != null) "$date · $time" else date
}
