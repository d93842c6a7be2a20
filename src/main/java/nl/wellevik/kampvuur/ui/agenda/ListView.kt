/*
 * Builds the agenda's list mode: it splits the incoming events into ongoing, upcoming and
 * finished, and merges the upcoming events with open polls, upcoming birthdays and F1 sessions
 * into labelled time buckets. ListView does all the sorting and grouping inside remember blocks
 * keyed on its inputs and on a fixed `today`, then feeds the result to one LazyColumn. The private
 * row and date-block composables only render what they are given. The finished events sit in a
 * single lazy item whose expanded state lives in `pastOpen`. Shared formatting uses the Dutch
 * locale and formatter declared at the bottom.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.LinkedHashSet
import java.util.Locale
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.util.formatClockTime
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.F1SessieDto
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.network.dto.VerjaardagDto
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.common.MemberAvatar
import nl.wellevik.kampvuur.ui.common.MemberAvatarStack
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * Lijst-modus van de agenda: één LazyColumn met lopende events bovenaan,
 * daarna per periode gegroepeerde rijen en onderaan de voltooide events.
 */
@Composable
fun ListView(
    events: List<EventDto>,
    openDatePolls: List<DatePollDto>,
    verjaardagen: List<VerjaardagDto>,
    f1Sessies: List<F1SessieDto>,
    members: List<MemberOut>,
    onOpenEvent: (EventDto) -> Unit,
    onOpenPrikkers: () -> Unit,
    onOpenMemberProfile: (Int, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read once when ListView enters composition and kept across recompositions, so every filter
    // below uses the same day even if the screen stays open past midnight.
    val today = remember { LocalDate.now() }
    // Expanded state of the finished-events block; it starts collapsed and is toggled only by that
    // block's header row.
    var pastOpen by remember { mutableStateOf(false) }

    // Vroegste kandidaat-datum van een prikker, gebruikt als groepeersleutel.
    fun DatePollDto.earliestCandidate(): LocalDate? =
        options.mapNotNull { parseIsoDate(it.date + "T00:00:00Z") }.minOrNull()

    // Lopende meerdaagse events staan los van `sections`, bovenaan.
    val ongoing = remember(events, today) {
        // An event shows here only when it is both multi-day and ongoing today, ordered so the one
        // that ends first comes first.
        events
            .filter { it.isMultiDay && it.isOngoing(today) }
            .sortedBy { it.endDate() }
    }
    // Voltooid = eindigt vóór vandaag; aparte sectie onderaan.
    val voltooid = remember(events, today) {
        // Uses the end date, so a multi-day event that started earlier but ends today or later is
        // not counted as finished; the newest start comes first, which also orders the month
        // groups below.
        events.filter { it.endDate().isBefore(today) }
            .sortedByDescending { it.startDate() }
    }
    // Events die vandaag of later eindigen, zonder de lopende events die al
    // bovenaan staan.
    val toekomst = remember(events, ongoing, today) {
        // Excludes any event equal to one in `ongoing`, so an ongoing event shows only once;
        // sortedBy on the nullable start date puts events without a start date first.
        events.filter { it !in ongoing && !it.endDate().isBefore(today) }.sortedBy { it.startDate() }
    }

    // Only polls with no closing timestamp count as open; the rest are dropped from the list
    // entirely.
    val openPrikkers = remember(openDatePolls) { openDatePolls.filter { it.closedAt == null } }
    val komendeVerjaardagen = remember(verjaardagen, today) {
        // A birthday on today itself is kept, because only dates strictly before today are
        // filtered out.
        verjaardagen.filter { !it.parsedDate().isBefore(today) }.sortedBy { it.parsedDate() }
    }
    // Yields pairs of session and date; the date (`second`) feeds the bucketing and the session
    // (`first`) feeds the row.
    val komendeF1 = remember(f1Sessies, today) { komendeF1Sessies(f1Sessies, today) }

    // Produces an ordered list of (label, rows) pairs; an empty result together with no ongoing
    // events triggers the empty state below.
    val sections = remember(toekomst, openPrikkers, komendeVerjaardagen, komendeF1, today) {
        // Weeks run Monday to Sunday: on a Wednesday this steps back two days, and on a Sunday it
        // steps back six, so "this week" then covers only the past six days and today.
        val thisWeekStart = today.with(DayOfWeek.MONDAY)
        val thisWeekEnd = thisWeekStart.plusDays(6)
        val nextWeekStart = thisWeekStart.plusDays(7)
        val nextWeekEnd = nextWeekStart.plusDays(6)
        val thisMonth = YearMonth.from(today)

        fun keyFor(d: LocalDate): String = when {
            // Checks run in order, so a date in next week gets "VOLGENDE WEEK" even when it falls
            // in the next month; only dates past next week reach the month checks, and a date in
            // another year gets the year appended to the month name.
            !d.isBefore(thisWeekStart) && !d.isAfter(thisWeekEnd) -> "DEZE WEEK"
            !d.isBefore(nextWeekStart) && !d.isAfter(nextWeekEnd) -> "VOLGENDE WEEK"
            // Rest van de huidige maand krijgt de maandnaam erbij.
            YearMonth.from(d) == thisMonth -> "LATER IN ${monthLabel(d, includeYear = false)}"
            else -> monthLabel(d, includeYear = d.year != today.year)
        }

        // Each label appears once, paired with every row from the four sources whose date maps to
        // that label.
        val rows: List<Pair<String, List<ListRow>>> = buildList {
            // All dates from the four sources go into one ascending list so that the section order
            // follows the calendar; a poll whose candidate options all parse to null gives no
            // date, and neither does an event without a start date, so those rows land in no
            // section.
            val sleutels = (
                toekomst.mapNotNull { it.startDate() } +
                    openPrikkers.mapNotNull { it.earliestCandidate() } +
                    komendeVerjaardagen.map { it.parsedDate() } +
                    komendeF1.map { it.second }
                ).sorted()
            // The LinkedHashSet keeps only the first occurrence of each label in the sorted order,
            // so a bucket is placed by its earliest date and labels never repeat, which keeps the
            // "header-$label" keys below unique.
            for (p in sleutels.map { keyFor(it) }.toCollection(LinkedHashSet())) {
                // Rows inside one bucket are not interleaved by date: events come first, then
                // polls, then birthdays, then F1 sessions, each keeping the order its source list
                // already had.
                val section = toekomst.filter { it.startDate()?.let { d -> keyFor(d) } == p }.map { ListRow.Ev(it) } +
                    openPrikkers.filter { it.earliestCandidate()?.let { d -> keyFor(d) } == p }.map { ListRow.Poll(it) } +
                    komendeVerjaardagen.filter { keyFor(it.parsedDate()) == p }.map { ListRow.Birthday(it) } +
                    komendeF1.filter { keyFor(it.second) == p }.map { ListRow.F1(it.first) }
                // A label is only produced from a real date, so every added section has at least
                // one row.
                add(p to section)
            }
        }
        rows
    }

    // Finished events do not count here, so a list holding only past events still shows the empty
    // state and not the collapsed block.
    if (ongoing.isEmpty() && sections.isEmpty()) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            val pool = stringArrayResource(R.array.mascot_empty_pool)
            // The random pick is remembered so recomposition does not swap the mascot text while
            // the screen is shown.
            val empty = remember { pool.random() }
            MascotEmptyState(empty)
        }
        return
    }

    // Items are emitted in a fixed order: the ongoing block, then the buckets in calendar order,
    // then the finished block.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        // Extra ruimte onderaan voor de vuur-knop.
        contentPadding = PaddingValues(bottom = 24.dp + vuurknopRuimte()),
    ) {
        // The header and the rows are emitted only together, so the accent header never appears
        // without rows under it.
        if (ongoing.isNotEmpty()) {
            item(key = "header-nu-bezig") { GroupHeader("NU BEZIG", accent = true) }
            // The "ongoing-" prefix keeps these keys apart from the same event's "e" key, in case
            // an event ever appears in both places.
            items(ongoing, key = { "ongoing-${it.id}" }) { event ->
                OngoingEventRow(event, today, members) { onOpenEvent(event) }
            }
        }
        // Each bucket gets a header item followed by its row items, all in the same lazy list.
        sections.forEach { (label, rows) ->
            item(key = "header-$label") { GroupHeader(label, accent = false) }
            // Keys carry a type prefix so an event and a poll with the same numeric id cannot
            // collide; a birthday has no id of its own, so member id and date together make its
            // key.
            items(rows, key = {
                when (it) {
                    is ListRow.Ev -> "e${it.event.id}"
                    is ListRow.Poll -> "p${it.poll.id}"
                    is ListRow.Birthday -> "v${it.verjaardag.memberId}-${it.verjaardag.date}"
                    is ListRow.F1 -> "f1-${it.sessie.sleutel}"
                }
            }) { row ->
                when (row) {
                    is ListRow.Ev -> EventListRow(row.event, members) { onOpenEvent(row.event) }
                    is ListRow.Poll -> PollListRow(row.poll, onOpenPrikkers)
                    is ListRow.Birthday -> BirthdayListRow(row.verjaardag, row.verjaardag.memberId.toString()) {
                        // The member's id and name are passed to the profile callback; the whole
                        // birthday row acts as a link to that profile.
                        onOpenMemberProfile(row.verjaardag.memberId, row.verjaardag.memberName)
                    }
                    is ListRow.F1 -> F1ListRow(row.sessie)
                }
            }
        }
        // Voltooide events, standaard ingeklapt.
        if (voltooid.isNotEmpty()) {
            // The whole finished block is one lazy item, so it is composed as a unit, and
            // expanding it animates inside that item instead of adding list items.
            item(key = "past-events") {
                Column(Modifier.fillMaxWidth()) {
                    // The header stays visible while collapsed, showing the count and an arrow
                    // that follows `pastOpen`.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { pastOpen = !pastOpen }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "VOLTOOID (${voltooid.size})",
                            fontSize = 9.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = Color(0xFF6B584B),
                        )
                        Icon(
                            if (pastOpen) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                            contentDescription = null,
                            tint = Color(0xFF6B584B),
                            modifier = Modifier.size(18.dp),
                        )
                    }
                    // groupBy keeps the order of `voltooid`, so month groups run from newest to
                    // oldest; labels always include the year because finished events can span
                    // years.
                    voltooid.groupBy { it.startDate()?.let { d -> monthLabel(d, includeYear = true) } ?: "" }
                        .forEach { (maand, lijst) ->
                            AnimatedVisibility(visible = pastOpen) {
                                // Each month group has its own AnimatedVisibility, all driven by
                                // the same `pastOpen`, so they expand and collapse together.
                                Column(Modifier.fillMaxWidth()) {
                                    Text(
                                        maand,
                                        Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        color = Color(0xFF6B584B),
                                    )
                                    // The finished rows reuse the normal event row, so styling
                                    // changes there also apply here.
                                    lijst.forEach { EventListRow(it, members, onClick = { onOpenEvent(it) }) }
                                }
                            }
                        }
                }
            }
        }
    }
}

/**
 * Gives the full Dutch month name in capitals, with the year appended when asked, as used for both
 * bucket labels and finished-month headers.
 */
private fun monthLabel(date: LocalDate, includeYear: Boolean): String {
    val naam = date.month.getDisplayName(TextStyle.FULL, NL).uppercase()
    return if (includeYear) "$naam ${date.year}" else naam
}

/**
 * Section header; with `accent` set it gets a small primary-coloured dot and primary text, which
 * is used only for the ongoing group.
 */
@Composable
private fun GroupHeader(label: String, accent: Boolean) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .padding(top = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (accent) {
            Box(Modifier.size(5.dp).background(MaterialTheme.colorScheme.primary, CircleShape))
            Spacer(Modifier.width(7.dp))
        }
        Text(
            label,
            fontSize = 9.5.sp,
            fontWeight = FontWeight.SemiBold,
            color = if (accent) MaterialTheme.colorScheme.primary else Color(0xFF6B584B),
        )
    }
}

/**
 * Card for a single event, shared by the bucketed rows and the finished block: date block on the
 * left, title and details in the middle, avatars on the right.
 */
@Composable
internal fun EventListRow(event: EventDto, members: List<MemberOut>, onClick: () -> Unit) {
    // With no start date the row falls back to the current day, which also makes `isToday` true
    // and gives the date block its accent.
    val start = event.startDate() ?: LocalDate.now()
    val isToday = start == LocalDate.now()
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 3.5.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Multi-day events show a start-to-end date block plus a day-count pill; single-day events
        // show one date.
        if (event.isMultiDay) {
            MultiDayDateBlock(start, event.endDate(), accent = isToday)
        } else {
            SingleDateBlock(start, accent = isToday)
        }
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    event.title,
                    Modifier.weight(1f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (event.isMultiDay) {
                    Box(
                        Modifier
                            .padding(start = 6.dp)
                            .background(LocalKampvuurExtraColors.current.sunken, RoundedCornerShape(999.dp))
                            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(999.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    ) {
                        Text(
                            "${event.durationInDays()} dagen",
                            fontSize = 9.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            // The location suffix " · location" is appended only when a location exists; multi-day
            // events also get "vanaf" and the short start weekday before the time.
            Text(
                if (event.isMultiDay) {
                    "vanaf ${start.format(DAY_LETTER_FORMATTER)} ${formatClockTime(event.startsAt)}${event.location?.let { " · $it" } ?: ""}"
                } else {
                    "${formatClockTime(event.startsAt)}${event.location?.let { " · $it" } ?: ""}"
                },
                fontSize = 11.5.sp,
                color = Color(0xFF7A6657),
            )
        }
        // The avatar stack is only composed when there are attendees, so rows without attendees
        // give the full width to the text.
        if (event.attendees.isNotEmpty()) {
            val people = event.attendees.toAvatarPeople(members)
            MemberAvatarStack(
                people,
                21.dp,
                6.dp,
                Modifier.padding(start = 6.dp),
            )
        }
    }
}

/**
 * "Nu bezig"-rij — datumblok toont vandaag t/m de einddatum, footer toont de voortgang.
 */
@Composable
private fun OngoingEventRow(event: EventDto, today: LocalDate, members: List<MemberOut>, onClick: () -> Unit) {
    val end = event.endDate()
    val total = event.durationInDays()
    // `day` drives both the "dag X van Y" label and how many progress segments are filled.
    val day = event.dayNumber(today)
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 3.5.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(10.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            // The block starts at today, not at the event's start date, so it shows the time left
            // until the end.
            MultiDayDateBlock(today, end, accent = true)
            Column(Modifier.weight(1f).padding(start = 10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(event.title, Modifier.weight(1f), fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Box(
                        Modifier
                            .padding(start = 6.dp)
                            .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(999.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    ) {
                        // For a five-day event on its third day this reads "dag 3 van 5".
                        Text("dag $day van $total", fontSize = 9.5.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary)
                    }
                }
                Text(
                    "t/m ${end.format(DateTimeFormatter.ofPattern("EEE d MMM", NL))}${event.location?.let { " · $it" } ?: ""}",
                    fontSize = 11.5.sp,
                    color = Color(0xFFC98A62),
                )
            }
            if (event.attendees.isNotEmpty()) {
                MemberAvatarStack(
                    event.attendees.toAvatarPeople(members),
                    21.dp,
                    6.dp,
                    Modifier.padding(start = 6.dp),
                )
            }
        }
        // The segmented bar is drawn only for events of at most ten days; longer events show just
        // the text label.
        if (total <= 10) {
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
                // One segment per day, with segments before index `day` filled: for day 3 of 5,
                // indexes 0, 1 and 2 are filled and 3 and 4 stay outlined; a total of zero or less
                // draws no segments.
                repeat(total) { i ->
                    val done = i < day
                    Box(
                        Modifier
                            .weight(1f)
                            .height(3.dp)
                            .clip(RoundedCornerShape(999.dp))
                            .background(if (done) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline),
                    )
                }
            }
        }
    }
}

/**
 * Card for an open date poll; it shows no date because none is fixed, and a click opens the polls
 * screen instead of the single poll.
 */
@Composable
internal fun PollListRow(poll: DatePollDto, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 3.5.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, Color(0xFF4A3A18), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // "?" als plaatshouder: de datum staat nog niet vast.
        Box(
            Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(9.dp))
                .background(LocalKampvuurExtraColors.current.sunken)
                .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(9.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The tertiary colour sets the "?" apart from the weekday and day number used in event
            // date blocks.
            Text("?", color = MaterialTheme.colorScheme.tertiary, fontWeight = FontWeight.Bold)
        }
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text(
                poll.question,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text("datum nog niet vast · prikker loopt", fontSize = 11.5.sp, color = Color(0xFF7A6657))
        }
    }
}

/**
 * Narrow block with the capitalised short weekday above the day of the month; `accent` switches to
 * the primary container colours.
 */
@Composable
private fun SingleDateBlock(date: LocalDate, accent: Boolean) {
    Column(
        Modifier
            .width(38.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(if (accent) MaterialTheme.colorScheme.primaryContainer else LocalKampvuurExtraColors.current.sunken)
            .border(1.dp, if (accent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline, RoundedCornerShape(9.dp))
            .padding(vertical = 5.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(date.format(DAY_LETTER_FORMATTER).uppercase(), color = Color(0xFF7A6657), fontSize = 9.sp)
        Text(date.dayOfMonth.toString(), color = if (accent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Stacked block with the start weekday and day, a thin divider, and the end weekday and day; only
 * the top half and the divider change colour with `accent`.
 */
@Composable
private fun MultiDayDateBlock(start: LocalDate, end: LocalDate, accent: Boolean) {
    Column(
        Modifier
            .width(38.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(if (accent) MaterialTheme.colorScheme.primaryContainer else LocalKampvuurExtraColors.current.sunken)
            .border(1.dp, if (accent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline, RoundedCornerShape(9.dp))
            .padding(vertical = 5.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // With `accent` the start weekday uses the warm tone also used by the ongoing row's "t/m"
        // text.
        Text(start.format(DAY_LETTER_FORMATTER).uppercase(), color = if (accent) Color(0xFFC98A62) else Color(0xFF7A6657), fontSize = 9.sp)
        Text(start.dayOfMonth.toString(), color = if (accent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        // The short vertical line marks the span between the start date and the end date.
        Box(Modifier.padding(vertical = 3.dp).width(1.dp).height(10.dp).background(Color(if (accent) 0xFF8A5A3C else 0xFF4A3A31)))
        Text(end.format(DAY_LETTER_FORMATTER).uppercase(), color = Color(0xFF7A6657), fontSize = 9.sp)
        Text(end.dayOfMonth.toString(), color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Card for one member's birthday: avatar from the name alone, title, a subtitle, and the age when
 * it is known.
 */
@Composable
internal fun BirthdayListRow(verjaardag: VerjaardagDto, memberId: String, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 3.5.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Passing null as the first argument means the avatar is built only from the member's
        // name.
        MemberAvatar(null, verjaardag.memberName, 38.dp)
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text(verjaardag.title, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A description from the data wins; without one the subtitle is the birthday written
            // out as the full Dutch weekday, day and month.
            val sub = verjaardag.description ?: verjaardag.parsedDate().format(DateTimeFormatter.ofPattern("EEEE d MMMM", NL))
            Text(sub, fontSize = 11.5.sp, color = Color(0xFF7A6657))
        }
        // The age is shown only when it is not null, so rows without an age simply end after the
        // text.
        verjaardag.age?.let {
            Text("$it", fontSize = 17.sp, fontWeight = FontWeight.Bold, color = birthdayAccent)
        }
    }
}

/**
 * Plain, unbordered row for an F1 session: start time in a fixed-width column, then the title and
 * an optional place line.
 */
@Composable
internal fun F1ListRow(sessie: F1SessieDto) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 46 dp width keeps the titles aligned in one column under each other.
        Text(formatClockTime(sessie.begintOp), Modifier.width(46.dp), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Column(Modifier.weight(1f)) {
            Text(
                sessie.titel,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
            )
            // The circuit is preferred over the location; with neither present the second line is
            // left out entirely.
            val sub = sessie.circuit ?: sessie.locatie
            if (sub != null) {
                Text(sub, fontSize = 11.5.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/**
 * Shared Dutch locale for every weekday and month name in this list.
 */
private val NL = Locale("nl")
/**
 * Pattern "EEE" yields the short weekday name, which the date blocks capitalise and the multi-day
 * subtitle uses as is.
 */
private val DAY_LETTER_FORMATTER = DateTimeFormatter.ofPattern("EEE", NL)
