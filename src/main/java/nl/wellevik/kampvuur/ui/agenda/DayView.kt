/*
 * Renders one agenda day: a header that steps between days, a strip of all-day chips, and a
 * 24-hour scrolling timeline of timed events. The incoming lists are filtered to the shown date
 * inside remember blocks keyed on their inputs, so filtering and lane layout run again only when
 * the date or the data changes. layoutDayTimeline assigns each timed event a lane, and the column
 * width is split evenly by the largest lane count. The caller owns the date: navigation only
 * reports a new date through onDateChange, and the view moves once that date is passed back in.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.F1SessieDto
import nl.wellevik.kampvuur.network.dto.VerjaardagDto

/**
 * Dutch locale, so the weekday and month names in the header come out in Dutch.
 */
private val NL = Locale("nl")
/**
 * The pattern gives the full weekday, the day without a leading zero and the full month;
 * replaceFirstChar capitalises the first letter when the header is drawn.
 */
private val DAY_HEADER_FORMATTER = DateTimeFormatter.ofPattern("EEEE d MMMM", NL)

@Composable
fun DayView(
    date: LocalDate,
    onDateChange: (LocalDate) -> Unit,
    events: List<EventDto>,
    openDatePolls: List<DatePollDto>,
    verjaardagen: List<VerjaardagDto>,
    f1Sessies: List<F1SessieDto>,
    onCreateOnDay: (LocalDate) -> Unit,
    onOpenEvent: (EventDto) -> Unit,
    onOpenPrikkers: () -> Unit,
    onOpenMemberProfile: (memberId: Int, name: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Height of one hour; the timeline is 24 of these tall and every vertical position scales from
    // it.
    val hourHeight = DayHourHeight
    // Compared with date to decide both the Vandaag pill and the current-time line.
    val today = LocalDate.now()

    // Split events into multi-day (all-day banners) and timed (single day).
    // "Timed" here means: not a multi-day event AND starting on this exact day.
    val multiDay = remember(events) { events.filter { it.isMultiDay } }
    // Keyed on date as well as events, because the same list is filtered again when the user pages
    // to another day.
    val timed = remember(events, date) {
        events.filter { !it.isMultiDay && it.startDate() == date }
    }
    // Lanes depend only on the timed list, so they are recomputed whenever that list changes.
    val placed = remember(timed) { layoutDayTimeline(timed) }
    // Birthdays match through parsedDate, but F1 sessions and poll options are compared with
    // date.toString(), which is ISO uuuu-MM-dd text, so their date strings must use that exact
    // form.
    val allDay = remember(date, multiDay, verjaardagen, f1Sessies, openDatePolls) {
        val bdaysToday = verjaardagen.filter { it.parsedDate() == date }
        val sessiesToday = f1Sessies.filter { it.datum == date.toString() }
        // A poll shows on this day when any one of its options falls on it.
        val pollsToday = openDatePolls.filter { p -> p.options.any { it.date == date.toString() } }
        allDayItemsFor(date, multiDay, bdaysToday, sessiesToday, pollsToday, onOpenEvent, onOpenMemberProfile, onOpenPrikkers)
    }

    Column(modifier = modifier.fillMaxSize()) {
        // Day header: ‹, formatted date + Vandaag pill, ›
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = { onDateChange(date.minusDays(1)) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Vorige dag")
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = date.format(DAY_HEADER_FORMATTER).replaceFirstChar { it.uppercase() },
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The pill appears only when another day is shown, and tapping it jumps back to
                // today.
                if (date != today) {
                    Text(
                        text = "Vandaag",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .clickable { onDateChange(today) }
                            .padding(horizontal = 6.dp, vertical = 1.dp),
                    )
                }
            }
            IconButton(onClick = { onDateChange(date.plusDays(1)) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Volgende dag")
            }
        }

        // All-day strip: birthdays, F1 sessions, date polls and multi-day events; every chip is shown.
        if (allDay.isNotEmpty()) {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
                // Chips stack vertically in the order allDayItemsFor returns them.
                allDay.forEach { item ->
                    AllDayChip(item = item, modifier = Modifier.padding(horizontal = 0.dp, vertical = 1.dp))
                }
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        }

        // Scrolling timeline; scrolls to 7:00 whenever the date changes.
        val scroll = rememberScrollState()
        val density = LocalDensity.current
        // Example: with an hour height of 60 dp the offset is 7 × 60 = 420 dp, converted to pixels
        // for the current density.
        LaunchedEffect(date) { scroll.scrollTo(with(density) { (hourHeight * 7).roundToPx() }) }

        Row(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scroll)
                .padding(top = 8.dp),
        ) {
            HourGutter(hourHeight = hourHeight)
            // The fixed 24-hour height is what gives verticalScroll something to scroll.
            BoxWithConstraints(modifier = Modifier.weight(1f).height((hourHeight.value * 24).dp)) {
                val colWidth = maxWidth
                // A tap on the empty grid passes only the date, not the hour that was tapped.
                HourLines(
                    hourHeight = hourHeight,
                    modifier = Modifier.clickable { onCreateOnDay(date) },
                )
                // Compute lane width in the parent's coordinate system.
                val laneWidth = colWidth / (placed.maxOfOrNull { it.laneCount } ?: 1).coerceAtLeast(1)
                // Each block is shifted right by its lane, so lane 2 of 3 in a 300 dp column
                // starts at 200 dp.
                placed.forEach { p ->
                    TimedEventBlock(
                        positioned = p,
                        hourHeight = hourHeight,
                        onClick = { onOpenEvent(p.event) },
                        // laneWidth factored as `width` + `offset(x = lane*laneWidth)`
                        modifier = Modifier
                            .width(laneWidth)
                            .offset(x = laneWidth * p.lane)
                            .padding(horizontal = 1.dp),
                    )
                }
                // The current-time marker is drawn only on today's view and spans the full column
                // width.
                if (date == today) {
                    CurrentTimeLine(hourHeight = hourHeight, modifier = Modifier.width(colWidth))
                }
            }
        }
    }
}
