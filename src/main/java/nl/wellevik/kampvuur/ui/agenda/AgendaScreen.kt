/*
 * Renders the agenda screen from the view model's UI state. The screen stacks an optional offline
 * banner, a header with back, an options menu and an add button, a segment row showing the unvoted
 * poll count, and a body picked by the view mode. The loading skeleton or the mascot error
 * replaces the body only while there are no events and no date polls, so cached content stays
 * visible during a reload or after a failed one. User actions go either up through the callbacks
 * or straight to view model methods, and the next emitted state redraws the screen.
 * AgendaLoadingSkeleton draws placeholder blocks shaped like the selected mode.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.OfflineBanner
import nl.wellevik.kampvuur.ui.common.SkeletonBlock

/**
 * Only the PRIKKERS body receives draft, prefillId and the two consumed callbacks, so in MAAND or
 * LIJST mode they are held and not consumed. memberId serves both for counting unvoted polls and
 * as currentUserId in PRIKKERS.
 */
@Composable
fun AgendaScreen(
    viewModel: AgendaViewModel,
    memberId: Int,
    isOnline: Boolean,
    draft: PollDraft?,
    onBack: () -> Unit,
    onOpenDetail: (EventDto) -> Unit,
    onOpenNewEventSheet: (LocalDate) -> Unit,
    onOpenAbonnementen: () -> Unit,
    onPrefillConsumed: () -> Unit,
    onOpenMemberProfile: (Int, String) -> Unit,
    onMonthChanged: (LocalDate) -> Unit,
    prefillId: Int? = null,
    onCloseSheet: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Each new emission from uiState recomposes the screen, and every read below uses this one
    // snapshot.
    val uiState by viewModel.uiState.collectAsState()

    Column(modifier = modifier.fillMaxSize()) {
        if (!isOnline) {
            OfflineBanner()
        }
        // Header: terug · "Agenda" · AgendaMenu (drie puntjes) · IconButton(+)
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 8.dp, end = 8.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Terug") }
                Text("Agenda", style = MaterialTheme.typography.titleLarge)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // AgendaMenu (drie puntjes)
                var showAgendaMenu by remember { mutableStateOf(false) }
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton(onClick = { showAgendaMenu = true }) {
                        Icon(Icons.Default.MoreVert, contentDescription = "Agenda opties")
                    }
                    DropdownMenu(
                        expanded = showAgendaMenu,
                        onDismissRequest = { showAgendaMenu = false },
                    ) {
                        // The row click closes the menu and sends the inverse of the current
                        // f1InAgenda. The checkbox has a null onCheckedChange, so it only shows
                        // the state and the row handles the tap.
                        DropdownMenuItem(
                            text = { Text("F1-sessies tonen") },
                            onClick = {
                                showAgendaMenu = false
                                viewModel.onToggleF1InAgenda(!uiState.f1InAgenda)
                            },
                            trailingIcon = {
                                Checkbox(
                                    checked = uiState.f1InAgenda,
                                    onCheckedChange = null, // handling via rij-klik
                                )
                            },
                        )
                        DropdownMenuItem(
                            text = { Text("Abonnementen") },
                            onClick = {
                                showAgendaMenu = false
                                onOpenAbonnementen()
                            },
                        )
                    }
                }
                // The add button always opens the new-event sheet for today's date from the system
                // clock, while MonthView passes the tapped day through the same callback.
                IconButton(onClick = { onOpenNewEventSheet(LocalDate.now()) }) {
                    Icon(Icons.Default.Add, contentDescription = "Nieuw event")
                }
            }
        }

        // The count is recomputed from the state on every recomposition and appears as the badge
        // on the segment row.
        val unvotedCount = uiState.unvotedPollCount(memberId)
        AgendaSegmentRow(
            selected = uiState.viewMode,
            count = unvotedCount,
            onSelect = viewModel::onSelectViewMode,
            modifier = Modifier.padding(top = 4.dp, bottom = 8.dp),
        )

        // Loading / error state
        val hasContent = uiState.events.isNotEmpty() || uiState.datePolls.isNotEmpty()
        // With isLoading true and three cached events, the content stays visible instead of the
        // skeleton. An error with zero events and zero polls shows the mascot. An error while
        // content exists falls through to the normal body and is not shown at all.
        if (uiState.isLoading && !hasContent) {
            AgendaLoadingSkeleton(uiState.viewMode)
        } else if (uiState.error != null && !hasContent) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // Mascotte-foutstaat met retry.
                val mascotFoutRegels = stringArrayResource(R.array.mascot_error_pool)
                // Because remember has no keys, one line is picked once and kept. A retry that
                // fails again shows the same message until this box leaves composition.
                val mascotFout = remember { mascotFoutRegels.random() }
                // Retry only calls load(). The mascot stays on screen until a state with content
                // or without an error arrives.
                MascotErrorState(message = mascotFout, onRetry = { viewModel.load() })
            }
        } else {
            // Only polls whose closedAt is null go to the month and list views. PRIKKERS below
            // receives the full datePolls list, closed polls included.
            val openDatePolls = uiState.datePolls.filter { it.closedAt == null }
            when (uiState.viewMode) {
                // Tapping a day opens the new-event sheet for that date, and the poll link
                // switches the mode to PRIKKERS through the view model, just as the segment row
                // does.
                AgendaViewMode.MAAND -> MonthView(
                    events = uiState.events,
                    datePolls = openDatePolls,
                    verjaardagen = uiState.verjaardagen,
                    f1Sessies = uiState.zichtbareF1Sessies,
                    members = uiState.members,
                    onDaySelected = onOpenNewEventSheet,
                    onEventClick = onOpenDetail,
                    onOpenPeilingenTab = { viewModel.onSelectViewMode(AgendaViewMode.PRIKKERS) },
                    onOpenMemberProfile = onOpenMemberProfile,
                    onMonthChanged = onMonthChanged,
                    modifier = Modifier.fillMaxSize(),
                )
                AgendaViewMode.LIJST -> ListView(
                    events = uiState.events,
                    openDatePolls = openDatePolls,
                    verjaardagen = uiState.verjaardagen,
                    f1Sessies = uiState.zichtbareF1Sessies,
                    members = uiState.members,
                    onOpenEvent = onOpenDetail,
                    onOpenPrikkers = { viewModel.onSelectViewMode(AgendaViewMode.PRIKKERS) },
                    onOpenMemberProfile = onOpenMemberProfile,
                    modifier = Modifier.fillMaxSize(),
                )
                AgendaViewMode.PRIKKERS -> PrikkersView(
                    polls = uiState.datePolls,
                    currentUserId = memberId,
                    prefillDraft = draft,
                    onPrefillConsumed = onPrefillConsumed,
                    highlightPollId = prefillId,
                    onHighlightConsumed = onCloseSheet,
                    onToggleAvailability = viewModel::onToggleAvailability,
                    onCreateDatePoll = viewModel::onCreateDatePoll,
                    onClosePoll = viewModel::onCloseDatePoll,
                    onDeletePoll = viewModel::onDeleteDatePoll,
                    onPatchOptionTime = viewModel::onPatchDatePollOptionTime,
                    onConvertToEvent = { pollId, optionIds, mode, name, location, desc, allDay, vis, share, send ->
                        viewModel.onConvertDatePollToEvent(pollId, optionIds, mode, name, location, desc, allDay, vis, share, send) { events ->
                            val first = events.firstOrNull()
                            if (first != null) onOpenDetail(first)
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}

/**
 * The skeleton only mimics the layout of the chosen mode. It holds no data and is shown only while
 * loading with nothing cached.
 */
@Composable
private fun AgendaLoadingSkeleton(mode: AgendaViewMode) {
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        when (mode) {
            // The list mode gets four full-width blocks 60dp tall, each with 6dp vertical padding,
            // roughly the height of an event card.
            AgendaViewMode.LIJST -> {
                // Lijst-view: run van 4 event-card-achtige blokken
                repeat(4) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        SkeletonBlock(Modifier.fillMaxWidth().height(60.dp))
                    }
                }
            }
            else -> {
                // Maand + Prikkers: 6-rij × 7-col skeleton grid
                repeat(6) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // weight(1f) splits the row width equally over the seven cells, so on a
                        // 360dp-wide row each cell gets about 51dp before its 2dp padding.
                        repeat(7) { SkeletonBlock(Modifier.weight(1f).padding(2.dp).height(40.dp)) }
                    }
                }
            }
        }
    }
}
