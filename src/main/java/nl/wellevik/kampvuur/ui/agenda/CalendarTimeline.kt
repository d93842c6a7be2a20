package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.LocalTime
import nl.wellevik.kampvuur.data.util.formatClockTime
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.F1SessieDto
import nl.wellevik.kampvuur.network.dto.VerjaardagDto

// =====================================================================
//  Agenda calendar — shared timeline helpers.
//
//  The zoom toggle, the all-day row, the 24h hour gutter, the "now"
//  indicator line and the timed-event block. Block position/height come
//  from the local start time of day; labels via `formatClockTime`.
// =====================================================================

/** Minimum duration (minutes) of an event block when it has no later end. */
private const val MIN_BLOCK_MINUTES = 30

/** Height of one hour row in week mode. */
val WeekHourHeight: Dp = 48.dp

// === Week/day zoom ==================================================
/**
 * A compact segmented Kalender/Week/Dag toggle: flat segments separated by
 * hairlines, selected segment filled with the primary colour, in a rounded
 * bordered container.
 */
@Composable
fun CalendarZoomToggle(
    selected: CalendarZoom,
    onSelect: (CalendarZoom) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(9.dp))
            .border(BorderStroke(1.dp, MaterialTheme.colorScheme.outline), RoundedCornerShape(9.dp))
            .height(IntrinsicSize.Min),
    ) {
        // The segment order follows the declaration order of CalendarZoom.
        CalendarZoom.entries.forEachIndexed { index, zoom ->
            val label = when (zoom) {
                CalendarZoom.MAAND -> "Kalender"
                CalendarZoom.WEEK -> "Week"
                CalendarZoom.DAG -> "Dag"
            }
            val isSelected = zoom == selected
            Text(
                text = label,
                modifier = Modifier
                    .then(if (isSelected) Modifier.background(MaterialTheme.colorScheme.primary) else Modifier)
                    .clickable { onSelect(zoom) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                color = if (isSelected) Color(0xFF1C1512) else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Dividers go only between segments, never after the last one.
            if (index < CalendarZoom.entries.size - 1) {
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .fillMaxHeight()
                        .background(MaterialTheme.colorScheme.outline),
                )
            }
        }
    }
}

/** Height of one hour row in day mode. */
val DayHourHeight: Dp = 64.dp

/** Width (dp) reserved on the left for the `HH:00` hour gutter. */
val TimeGutterWidth: Dp = 40.dp

// === Timed-event collision layout ===================================
/**
 * Lays out one day's timed events into overlap lanes: events are sorted by
 * start and each is packed greedily into the first lane that is free at its
 * start. Every event gets the total lane count of the day as its width
 * divisor. Events without a start time are skipped.
 */
internal fun layoutDayTimeline(dayEvents: List<EventDto>): List<PositionedEvent> {
    // Events whose start cannot be resolved are dropped here and never reach the lane packing.
    val stamped = dayEvents
        .mapNotNull { event ->
            val start = event.startLocalDateTime() ?: return@mapNotNull null
            // Start is clamped into the 24-hour grid so it can never sit above the top or below
            // the bottom.
            val startMin = (start.hour * 60 + start.minute).coerceIn(0, 24 * 60)
            val end = event.endLocalDateTime()
            // Only the time of day of the end is used, not its date. The end is kept between
            // start+30 and 24:00, so a missing end, or an end before the start (such as 01:00 the
            // next day), still gives a block at least 30 minutes tall. Example: start 23:50 (1430)
            // with no end gives 1460, which is clamped to 1440, a 10-minute block.
            val endMin = (end?.let { it.hour * 60 + it.minute } ?: (startMin + MIN_BLOCK_MINUTES))
                .coerceIn(minOf(startMin + MIN_BLOCK_MINUTES, 24 * 60), 24 * 60)
            Triple(event, startMin, endMin)
        }
        .sortedBy { it.second }
    // Greedy lane-packing over the whole day.
    val laneEnds = ArrayList<Int>()
    // Keyed by index in the sorted list, not by start minute, so two events starting at the same
    // minute each keep their own lane.
    val laneByStart = LinkedHashMap<Int, Int>()
    stamped.forEachIndexed { idx, (_, startMin, endMin) ->
        val lane = laneEnds.indexOfFirst { it <= startMin }
        if (lane == -1) {
            laneEnds.add(endMin)
            laneByStart[idx] = laneEnds.size - 1
        } else {
            laneEnds[lane] = endMin
            laneByStart[idx] = lane
        }
    }
    // The divisor is the lane count for the whole day, not per overlap group, so one busy hour
    // narrows every block that day. At least 1, so an empty day never yields a zero divisor.
    val lanes = laneEnds.size.coerceAtLeast(1)
    // Every index was assigned a lane in the loop above, so getValue always finds one.
    return stamped.mapIndexed { idx, (event, startMin, endMin) ->
        PositionedEvent(
            event = event,
            startMinutes = startMin,
            endMinutes = endMin,
            lane = laneByStart.getValue(idx),
            laneCount = lanes,
        )
    }
}

/**
 * The all-day items for [date], in display order: events spanning it, then
 * birthdays, then F1 sessies, then open prikkers. All-day event chips open
 * the event directly, birthday chips open the member profile, and open-prikker
 * chips call [onOpenPrikkers]; F1 chips are not clickable.
 */
internal fun allDayItemsFor(
    date: LocalDate,
    multiDayEvents: List<EventDto>,
    verjaardagen: List<VerjaardagDto>,
    f1Sessies: List<F1SessieDto>,
    candidates: List<DatePollDto>,
    onOpenEvent: (EventDto) -> Unit,
    onOpenMemberProfile: (Int, String) -> Unit,
    onOpenPrikkers: () -> Unit,
): List<AllDayItem> {
    val items = ArrayList<AllDayItem>()
    // Only multi-day events whose span includes this date are shown. The other lists are shown as
    // given, so filtering them by date is up to the caller.
    multiDayEvents
        .filter { date in it.spansDates() }
        .forEach { event -> items.add(AllDayItem(event.title, Color(0x33FF8A50)) { onOpenEvent(event) }) }
    verjaardagen.forEach { table ->
        items.add(
            AllDayItem(table.title, birthdayAccent.copy(alpha = 0.22f)) {
                onOpenMemberProfile(table.memberId, table.memberName)
            },
        )
    }
    // F1 chips get no click handler, so AllDayChip adds no clickable for them.
    f1Sessies.forEach { sessie ->
        items.add(AllDayItem("${formatClockTime(sessie.begintOp)} ${sessie.titel}", f1Accent.copy(alpha = 0.22f)))
    }
    // All open-prikker chips share one callback, which does not receive the poll.
    candidates.forEach { poll ->
        items.add(AllDayItem(poll.question, Color(0xFFB8860B).copy(alpha = 0.25f), onClick = onOpenPrikkers))
    }
    return items
}

/** A single compact chip in the all-day strip (one line, ellipsised). */
@Composable
internal fun AllDayChip(item: AllDayItem, modifier: Modifier = Modifier) {
    Text(
        text = item.label,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(5.dp))
            .background(item.color)
            .then(item.onClick?.let { Modifier.clickable(onClick = it) } ?: Modifier)
            .padding(horizontal = 5.dp, vertical = 2.dp),
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

/**
 * The `HH:00` labels for the 24 hours, at the same per-hour height as the
 * event grid, so a block's `top/height` line up with its gutter label. Labels
 * sit at the top of each hour row; midnight (`00:00`) anchors the top.
 */
@Composable
internal fun HourGutter(hourHeight: Dp, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.width(TimeGutterWidth),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 24 rows at hourHeight make the gutter the same total height as HourLines and the block
        // offsets.
        repeat(24) { hour ->
            Box(
                modifier = Modifier
                    .height(hourHeight)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopEnd,
            ) {
                Text(
                    text = "%02d:00".format(hour),
                    modifier = Modifier
                        .offset(y = (-6).dp)
                        .padding(end = 4.dp),
                    color = Color(0xFF7A6657),
                    fontSize = 9.5.sp,
                )
            }
        }
    }
}

/**
 * Faint horizontal hour rules drawn behind the event grid, one hairline at
 * the top of every hour row.
 */
@Composable
internal fun HourLines(hourHeight: Dp, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Must repeat the same 24 rows as HourGutter so the rules line up with the labels.
        repeat(24) {
            Box(
                modifier = Modifier
                    .height(hourHeight)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
            }
        }
    }
}

/**
 * The "now" indicator: a thin red rule across the grid at the current time
 * of day, plus a small dot at the left edge.
 */
@Composable
internal fun CurrentTimeLine(hourHeight: Dp, modifier: Modifier = Modifier) {
    // The time is read once per composition, so the line moves only when this is recomposed.
    val now = LocalTime.now()
    val minutes = now.hour * 60 + now.minute
    // Example: at 14:30, minutes is 870, and with 48dp per hour the line sits at 48 × 14.5 =
    // 696dp.
    val nowOffset: Dp = hourHeight * (minutes / 60f)
    Box(
        modifier = modifier
            .offset(y = nowOffset)
            .fillMaxWidth()
            .height(1.5.dp)
            .background(Color(0xFFE23D3D)),
    )
    // The caller's modifier is applied to both the line and the dot, so the two are placed in the
    // same parent space.
    Box(
        modifier = modifier
            .offset(x = (-3).dp, y = nowOffset - 3.dp)
            .size(7.dp)
            .clip(CircleShape)
            .background(Color(0xFFE23D3D)),
    )
}

/**
 * One timed-event block: a rounded, bordered chip positioned at its start
 * minute (`top`) for its duration (`height`), showing the title and, unless
 * compact, a `HH:mm · location` line. Tap opens the event.
 */
@Composable
internal fun TimedEventBlock(
    positioned: PositionedEvent,
    hourHeight: Dp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    // Converts minutes to dp. With the week height of 48dp this is 0.8dp per minute, so a
    // 30-minute block is 24dp tall and 09:00 sits at 432dp.
    val pxPerMinute: Dp = hourHeight / 60f
    val top: Dp = pxPerMinute * positioned.startMinutes
    // The height comes from the layout's clamped minutes, so it is always at least the 30-minute
    // minimum unless the event is cut off at midnight.
    val height = pxPerMinute * (positioned.endMinutes - positioned.startMinutes)
    Column(
        modifier = modifier
            .offset(y = top)
            .height(height)
            .clip(RoundedCornerShape(6.dp))
            .background(MaterialTheme.colorScheme.primaryContainer)
            .border(BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.4f)), RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 5.dp, vertical = 2.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = positioned.event.title,
            fontSize = if (compact) 10.sp else 12.5.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (compact) 2 else 1,
        )
        if (!compact) {
            Text(
                text = formatClockTime(positioned.event.startsAt) +
                    (positioned.event.location?.let { " · $it" } ?: ""),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.5.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
