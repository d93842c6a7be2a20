/*
 * Draws a month as a Monday-first grid of six weeks, with a list of what falls on the selected day
 * below it. Events, birthdays, F1 sessions and poll options are each grouped by date once per
 * input list. The same maps then feed both the coloured dots in the grid cells and the rows under
 * the grid. The shown month and the selected day are local state and move independently. Changing
 * the month reports its first day through onMonthChanged, and so does the first composition.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.F1SessieDto
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.network.dto.VerjaardagDto
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * The pattern has only month and year fields, so it can format the YearMonth in maand directly.
 */
private val MaandKop: DateTimeFormatter = DateTimeFormatter.ofPattern("MMMM yyyy", AgendaNL)
/**
 * Shows weekday, day number and month name without a year, so a selected day in another year reads
 * the same.
 */
private val DagKop: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE d MMMM", AgendaNL)

/**
 * Maandoverzicht: een raster per week (maandag eerst) met stippen voor afspraken, verjaardagen,
 * F1-sessies en kandidaat-datums van open prikkers; onder het raster wat er op de gekozen dag
 * staat. Bladeren meldt de eerste dag van de nieuwe maand via [onMonthChanged].
 */
@Composable
fun MonthView(
    events: List<EventDto>,
    datePolls: List<DatePollDto>,
    verjaardagen: List<VerjaardagDto>,
    f1Sessies: List<F1SessieDto>,
    members: List<MemberOut>,
    onDaySelected: (LocalDate) -> Unit,
    onEventClick: (EventDto) -> Unit,
    onOpenPeilingenTab: () -> Unit,
    onOpenMemberProfile: (Int, String) -> Unit,
    onMonthChanged: (LocalDate) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Fixed at first composition, so the today border does not move if the screen stays open past
    // midnight.
    val vandaag = remember { LocalDate.now() }
    var maand by remember { mutableStateOf(YearMonth.from(vandaag)) }
    // Browsing months does not change this, so the list below can show a day outside the visible
    // grid.
    var gekozen by remember { mutableStateOf(vandaag) }
    // Keyed on maand, so this runs once on entry and again after every arrow tap. For example,
    // 2025-03 reports 2025-03-01.
    LaunchedEffect(maand) { onMonthChanged(maand.atDay(1)) }

    // An event is filed under every date spansDates returns for it, so a multi-day event gets a
    // dot and a row on each of those days. The map is rebuilt only when the events list changes.
    val eventsPerDag = remember(events) { events.flatMap { e -> e.spansDates().map { it to e } }.groupBy({ it.first }, { it.second }) }
    // Birthdays are keyed by the value of parsedDate(), so a dot appears only where that value
    // equals the cell's date.
    val verjaardagenPerDag = remember(verjaardagen) { verjaardagen.groupBy { it.parsedDate() } }
    val f1PerDag = remember(f1Sessies) { f1SessiesPerDag(f1Sessies) }
    // Options whose date parseIsoDate cannot read are dropped by mapNotNull. A poll with several
    // options on one date is added once per option, which is why the day list applies distinct().
    val prikkersPerDag = remember(datePolls) {
        datePolls.flatMap { p -> p.options.mapNotNull { o -> parseIsoDate(o.date)?.let { it to p } } }.groupBy({ it.first }, { it.second })
    }

    // Fixed keyed items for header, grid and day heading come first, then one keyed item per entry
    // of the selected day.
    LazyColumn(modifier = modifier) {
        item(key = "kop") {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Both arrows only replace maand; the LaunchedEffect above then reports the new
                // month.
                IconButton(onClick = { maand = maand.minusMonths(1) }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Vorige maand") }
                Text(MaandKop.format(maand), modifier = Modifier.weight(1f), textAlign = TextAlign.Center, fontWeight = FontWeight.SemiBold)
                IconButton(onClick = { maand = maand.plusMonths(1) }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Volgende maand") }
            }
        }
        item(key = "raster") {
            Column(Modifier.padding(horizontal = 8.dp)) {
                Row {
                    // The labels are fixed Monday-first and must stay in step with how begin is
                    // computed below.
                    listOf("ma", "di", "wo", "do", "vr", "za", "zo").forEach {
                        Text(it, Modifier.weight(1f), textAlign = TextAlign.Center, fontSize = 11.sp, color = LocalKampvuurExtraColors.current.dimmedText)
                    }
                }
                val eerste = maand.atDay(1)
                // dayOfWeek.value runs from Monday = 1 to Sunday = 7, so this steps back to the
                // Monday on or before the first. For example, 1 March 2025 is a Saturday (6), so
                // begin is 5 days earlier, Monday 24 February 2025.
                val begin = eerste.minusDays((eerste.dayOfWeek.value - 1).toLong())
                // Six rows give 42 cells, which fits the worst case: a 31-day month starting on
                // Sunday needs 6 leading days plus 31, which is 37 cells. The remaining cells show
                // days of the next month.
                for (week in 0 until 6) {
                    Row {
                        for (d in 0 until 7) {
                            val dag = begin.plusDays((week * 7 + d).toLong())
                            // There is at most one dot per kind, in the fixed order events,
                            // birthdays, F1, polls, however many entries a day has. Days outside
                            // the month are dimmed but can still be selected.
                            DagCel(
                                dag = dag,
                                inMaand = YearMonth.from(dag) == maand,
                                vandaag = dag == vandaag,
                                gekozen = dag == gekozen,
                                stippen = listOfNotNull(
                                    MaterialTheme.colorScheme.primary.takeIf { eventsPerDag[dag] != null },
                                    birthdayAccent.takeIf { verjaardagenPerDag[dag] != null },
                                    f1Accent.takeIf { f1PerDag[dag] != null },
                                    MaterialTheme.colorScheme.outline.takeIf { prikkersPerDag[dag] != null },
                                ),
                                onClick = { gekozen = dag },
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
        }
        item(key = "dag") {
            Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(DagKop.format(gekozen), modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                // Passes the selected day, not the visible month, to the new-event flow.
                TextButton(onClick = { onDaySelected(gekozen) }) { Text("+ Afspraak") }
            }
        }
        // Each row kind has its own key prefix so that ids from different kinds cannot collide in
        // the LazyColumn. Tapping an event hands that event to onEventClick.
        items(eventsPerDag[gekozen].orEmpty(), key = { "event-${it.id}" }) { EventListRow(it, members) { onEventClick(it) } }
        // Keyed by member id; tapping opens that member's profile with their id and name.
        items(verjaardagenPerDag[gekozen].orEmpty(), key = { "verjaardag-${it.memberId}" }) { v ->
            BirthdayListRow(v, v.memberId.toString()) { onOpenMemberProfile(v.memberId, v.memberName) }
        }
        items(f1PerDag[gekozen].orEmpty(), key = { "f1-${it.sleutel}" }) { F1ListRow(it) }
        // distinct() removes the repeats of a poll that has several options on this date. Without
        // it, the key "prikker-id" would occur twice.
        items(prikkersPerDag[gekozen].orEmpty().distinct(), key = { "prikker-${it.id}" }) { PollListRow(it, onOpenPeilingenTab) }
    }
}

/**
 * aspectRatio(1f) makes each cell as tall as its weighted width. The selected fill and the today
 * border are independent, so one cell can show both.
 */
@Composable
private fun DagCel(dag: LocalDate, inMaand: Boolean, vandaag: Boolean, gekozen: Boolean, stippen: List<Color>, onClick: () -> Unit, modifier: Modifier) {
    val vorm = RoundedCornerShape(9.dp)
    Column(
        modifier
            .aspectRatio(1f)
            .padding(2.dp)
            .background(if (gekozen) MaterialTheme.colorScheme.primaryContainer else Color.Transparent, vorm)
            .then(if (vandaag) Modifier.border(1.dp, MaterialTheme.colorScheme.primary, vorm) else Modifier)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // Days that belong to the previous or next month use the dimmed text colour.
        Text(
            dag.dayOfMonth.toString(),
            fontSize = 13.sp,
            color = if (inMaand) MaterialTheme.colorScheme.onSurface else LocalKampvuurExtraColors.current.dimmedText,
        )
        // With no dots this row stays empty, and the day number stays centred.
        Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
            stippen.forEach { Box(Modifier.size(5.dp).background(it, CircleShape)) }
        }
    }
}
