/*
 * Renders one Monday-to-Sunday week around the anchor date as a navigation bar, a row of day
 * headers, an optional band of all-day items and a vertically scrolling 24-hour grid of timed
 * events. The week is derived from anchorDate, and events are split into multi-day ones, which
 * feed the all-day band through allDayItemsFor, and single-day ones, which are grouped by start
 * date and placed into lanes per day by layoutDayTimeline. Every navigation control only calls
 * onAnchorDateChange, so the caller owns the anchor date and must recompose with the new value.
 * Item taps are likewise handed back through the onOpen callbacks.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.TemporalAdjusters
import java.util.Locale

import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.F1SessieDto
import nl.wellevik.kampvuur.network.dto.VerjaardagDto

/**
 * Dutch locale shared by the week-range formatter and the weekday names, so month and day
 * abbreviations come out in Dutch.
 */
private val NL = Locale("nl")
/**
 * Day without leading zero plus abbreviated month and no year; the year is appended separately in
 * the header.
 */
private val WEEK_RANGE_FORMATTER = DateTimeFormatter.ofPattern("d MMM", NL)

/**
 * Keeps a Monday as is and otherwise goes back to the nearest earlier Monday, so a Wednesday maps
 * to two days earlier and a Sunday to six days earlier.
 */
private fun LocalDate.mondayOfWeek(): LocalDate =
    this.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

/**
 * Weekagenda: week-balk (Ma–Zo, vandaag cirkel) + heldedag-band + 24u
 * uur-raster over de 7 dagen. Tik op een dag in de kop maakt die dag de ankerdatum.
 */
@Composable
fun WeekView(
    anchorDate: LocalDate,
    onAnchorDateChange: (LocalDate) -> Unit,
    events: List<EventDto>,
    openDatePolls: List<DatePollDto>,
    verjaardagen: List<VerjaardagDto>,
    f1Sessies: List<F1SessieDto>,
    onOpenEvent: (EventDto) -> Unit,
    onOpenPrikkers: () -> Unit,
    onOpenMemberProfile: (memberId: Int, name: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read from the system clock on each recomposition and used for today's circle, the
    // jump-to-today link and the current-time line.
    val today = LocalDate.now()
    val monday = anchorDate.mondayOfWeek()
    // Seven consecutive dates starting at monday; keyed on monday, so picking another day in the
    // same week reuses the list.
    val weekDays = remember(monday) { (0..6).map { monday.plusDays(it.toLong()) } }

    // The whole multi-day list is passed to allDayItemsFor for every day, so any per-day matching
    // of these events happens there.
    val allDayEvents = remember(events) { events.filter { it.isMultiDay } }
    // Only single-day events starting on a shown day land here, and every week day gets a list,
    // possibly empty, so the later getValue calls cannot throw.
    val eventsByDate = remember(events, weekDays) {
        weekDays.associateWith { d ->
            events.filter { !it.isMultiDay && it.startDate() == d }
        }
    }

    Column(modifier = modifier.fillMaxSize()) {
        // Week-balk.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Steps from monday rather than anchorDate, so after paging the anchor is always a
            // Monday.
            IconButton(onClick = { onAnchorDateChange(monday.minusWeeks(1)) }) {
                Icon(Icons.Outlined.ChevronLeft, contentDescription = "Vorige week")
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Shows the range from Monday to Sunday with the Sunday's year, so a week that
                // crosses the new year shows only the later year.
                Text(
                    "${monday.format(WEEK_RANGE_FORMATTER)} – ${weekDays.last().format(WEEK_RANGE_FORMATTER)} ${weekDays.last().year}",
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The jump-to-today link appears only when the shown week is not the current week.
                if (monday != today.mondayOfWeek()) {
                    Text(
                        "Vandaag",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .clickable { onAnchorDateChange(today) }
                            .padding(horizontal = 6.dp, vertical = 1.dp),
                    )
                }
            }
            IconButton(onClick = { onAnchorDateChange(monday.plusWeeks(1)) }) {
                Icon(Icons.Outlined.ChevronRight, contentDescription = "Volgende week")
            }
        }

        // Dag-koppen.
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp)) {
            // Spacer as wide as the hour gutter, so each header column lines up with its grid
            // column below.
            Box(Modifier.width(TimeGutterWidth))
            weekDays.forEach { day ->
                val isToday = day == today
                // weight(1f) gives each of the seven days an equal share of the remaining width;
                // tapping makes that day the anchor.
                Column(
                    Modifier
                        .weight(1f)
                        .clickable { onAnchorDateChange(day) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // take(2) cuts the short Dutch weekday name to two letters.
                    Text(
                        day.dayOfWeek.getDisplayName(TextStyle.SHORT, NL).take(2),
                        color = Color(0xFF6B584B),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The fixed 22dp box stacks the circle behind the number, so highlighting
                    // today does not change the column layout.
                    Box(Modifier.size(22.dp), contentAlignment = Alignment.Center) {
                        if (isToday) {
                            Box(
                                Modifier
                                    .size(22.dp)
                                    .clip(CircleShape)
                                    .background(MaterialTheme.colorScheme.primaryContainer)
                            )
                        }
                        Text(
                            "${day.dayOfMonth}",
                            color = if (isToday) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurface,
                            fontSize = 12.5.sp,
                            fontWeight = if (isToday) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                }
            }
        }

        // Heldedag-band: evenementen, verjaardagen, F1 en datumprikkers per dag.
        val allDayByDate = remember(weekDays, allDayEvents, verjaardagen, openDatePolls, f1Sessies) {
            // Birthdays match on their parsed date, F1 sessions by comparing datum with the ISO
            // yyyy-MM-dd form of the day, and a date poll is listed on every day that any of its
            // options names.
            weekDays.associateWith { day ->
                allDayItemsFor(
                    date = day,
                    multiDayEvents = allDayEvents,
                    verjaardagen = verjaardagen.filter { it.parsedDate() == day },
                    f1Sessies = f1Sessies.filter { it.datum == day.toString() },
                    candidates = openDatePolls.filter { poll ->
                        poll.options.any { it.date == day.toString() }
                    },
                    onOpenEvent = onOpenEvent,
                    onOpenMemberProfile = onOpenMemberProfile,
                    onOpenPrikkers = onOpenPrikkers,
                )
            }
        }
        // The band and its divider are left out entirely when no day of the week has an all-day
        // item.
        val hasAnyAllDay = allDayByDate.values.any { it.isNotEmpty() }
        if (hasAnyAllDay) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 2.dp)) {
                Box(Modifier.width(TimeGutterWidth))
                weekDays.forEach { day ->
                    Column(Modifier.weight(1f).padding(horizontal = 1.dp)) {
                        // At most two chips per day; the rest are summarised below.
                        allDayByDate.getValue(day).take(2).forEach {
                            AllDayChip(it, Modifier.padding(vertical = 1.dp))
                        }
                        // With five items this is 3 and shows "+3"; with two or fewer it is zero
                        // or negative and no label is drawn.
                        val extras = allDayByDate.getValue(day).size - 2
                        if (extras > 0) {
                            Text(
                                "+$extras",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 9.sp,
                            )
                        }
                    }
                }
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        }

        // Uur-raster.
        val scroll = rememberScrollState()
        val density = LocalDensity.current
        // Keyed on monday, so on each new week the grid scrolls to put 07:00 at the top: seven
        // hour heights converted to pixels. Changing the anchor within the same week keeps the
        // scroll position.
        LaunchedEffect(monday) {
            scroll.scrollTo(with(density) { (WeekHourHeight * 7).roundToPx() })
        }
        Row(
            Modifier
                .fillMaxSize()
                .verticalScroll(scroll)
                .padding(top = 8.dp),
        ) {
            HourGutter(hourHeight = WeekHourHeight)
            weekDays.forEach { day ->
                val layouts = remember(eventsByDate, day) {
                    // Recomputed only when the grouping or the day changes; each result carries
                    // its event, its lane and the lane count of its overlap group.
                    layoutDayTimeline(eventsByDate.getValue(day))
                }
                BoxWithConstraints(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .height(WeekHourHeight * 24)
                        .padding(horizontal = 1.dp),
                ) {
                    HourLines(hourHeight = WeekHourHeight)
                    // The largest lane count sets one lane width for the whole column: with three
                    // overlapping events each block is a third of the column wide and shifted by
                    // lane times that width. A day without events falls back to 1, and
                    // coerceAtLeast keeps a zero count from dividing by zero.
                    val maxLanes = layouts.maxOfOrNull { it.laneCount } ?: 1
                    val laneWidth = maxWidth / maxLanes.coerceAtLeast(1)
                    layouts.forEach { layout ->
                        TimedEventBlock(
                            positioned = layout,
                            hourHeight = WeekHourHeight,
                            onClick = { onOpenEvent(layout.event) },
                            modifier = Modifier
                                .width(laneWidth)
                                .offset(x = laneWidth * layout.lane),
                            compact = true,
                        )
                    }
                    // The current-time line is drawn across today's column only.
                    if (day == today) {
                        CurrentTimeLine(hourHeight = WeekHourHeight, modifier = Modifier.width(maxWidth))
                    }
                }
            }
        }
    }
}
