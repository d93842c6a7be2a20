package nl.wellevik.kampvuur.ui.agenda

import java.time.LocalDate
import java.time.temporal.WeekFields
import nl.wellevik.kampvuur.network.dto.EventDto

/**
 * ISO week number for a calendar row.
 */
fun isoWeekForRow(week: List<LocalDate?>, rowIndex: Int, firstOfMonth: LocalDate): Int {
    // A row with no dates (all padding) falls back to the first of the month shifted by the row
    // index.
    val anchor = week.firstNotNullOfOrNull { it } ?: firstOfMonth.plusWeeks(rowIndex.toLong())
    return anchor.get(WeekFields.ISO.weekOfWeekBasedYear())
}

/**
 * Build [RowBand]s for one calendar row from the multi-day events.
 * Drops events that don't intersect the row, clamps cross-week bands to the row's
 * column range, and resolves [startsHere]/[endsHere] against the row's edges.
 * Only the band that starts in the leftmost column is kept.
 */
internal fun bandsForRow(week: List<LocalDate?>, multiDayEvents: List<EventDto>): List<RowBand> {
    val weekDates = week.mapIndexedNotNull { idx, d -> d?.let { idx to it } }
    // A row of only nulls has no date range, so no band can land in it.
    if (weekDates.isEmpty()) return emptyList()
    val rowFirst = weekDates.first().second
    val rowLast = weekDates.last().second

    return multiDayEvents.mapNotNull { ev ->
        val startOriginal = ev.startDate() ?: return@mapNotNull null
        val endOriginal = ev.endDate()
        if (endOriginal.isBefore(rowFirst) || startOriginal.isAfter(rowLast)) return@mapNotNull null

        val startClamped = if (startOriginal.isBefore(rowFirst)) rowFirst else startOriginal
        val endClamped = if (endOriginal.isAfter(rowLast)) rowLast else endOriginal
        // Clamped dates are always inside the row, so both lookups find a column.
        val firstCol = weekDates.first { it.second == startClamped }.first
        val lastCol = weekDates.first { it.second == endClamped }.first

        RowBand(
            startCol = firstCol,
            endCol = lastCol,
            roundedStart = startClamped == startOriginal,
            roundedEnd = endClamped == endOriginal,
            dates = ev.spansDates().filter { !it.isBefore(rowFirst) && !it.isAfter(rowLast) }.toSet(),
        )
    }.sortedBy { it.startCol }.take(1)
}
