package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.network.dto.DatePollDateRangeDto
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.DatePollToEventLocation
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte
import nl.wellevik.kampvuur.ui.stats.components.ExpandableSection
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.MutableState
import nl.wellevik.kampvuur.network.dto.DatePollOptionDto
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.ui.common.KampvuurProgressBar
import nl.wellevik.kampvuur.ui.theme.backgroundDark
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoUnit

private const val HIGHLIGHT_ZICHTBAAR_MS = 1500L
private val OpenUnvotedBorder = Color(0xFF4A3A18)

@Composable
fun PrikkersView(
    polls: List<DatePollDto>,
    currentUserId: Int,
    prefillDraft: PollDraft?,
    onPrefillConsumed: () -> Unit,
    highlightPollId: Int? = null,
    onHighlightConsumed: () -> Unit = {},
    onToggleAvailability: (pollId: Int, optionId: Int, isAvailable: Boolean) -> Unit,
    onCreateDatePoll: (question: String, dates: List<String>, dateRanges: List<DatePollDateRangeDto>, startTime: String?, endTime: String?, location: String?) -> Unit,
    onClosePoll: (pollId: Int) -> Unit,
    onDeletePoll: (pollId: Int) -> Unit,
    onPatchOptionTime: (pollId: Int, optionId: Int, startTime: String, endTime: String) -> Unit,
    onConvertToEvent: (
        pollId: Int,
        optionIds: List<Int>,
        mode: String,
        title: String?,
        location: DatePollToEventLocation,
        description: String?,
        openSignup: Boolean,
        isLan: Boolean?,
        inviteVoters: Boolean,
        closePoll: Boolean,
    ) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both lists are recomputed only when the polls list instance changes. A poll counts as closed
    // exactly when closedAt is set, so every poll lands in one list.
    val openPolls = remember(polls) { polls.filter { it.closedAt == null } }
    val closedPolls = remember(polls) { polls.filter { it.closedAt != null } }
    var showCreateSheet by remember { mutableStateOf(false) }
    var createDraft by remember { mutableStateOf<PollDraft?>(null) }
    var closedExpanded by remember { mutableStateOf(false) }

    var convertDto by remember { mutableStateOf<DatePollDto?>(null) }
    val listState = rememberLazyListState()

    // Deeplink-highlight: zoek de geselecteerde prikker, scroll ernaartoe.
    LaunchedEffect(highlightPollId, polls) {
        // With no highlight requested, the effect exits at once and onHighlightConsumed is not
        // called.
        val highlight = highlightPollId ?: return@LaunchedEffect
        // This index can be used directly as a LazyColumn item index because the open polls are
        // the first items, in the same order. The create button and the closed section come after
        // them. A found index also means the open list is non-empty, so the LazyColumn that owns
        // listState is the one on screen.
        val openIndex = openPolls.indexOfFirst { it.id == highlight }
        if (openIndex >= 0) {
            listState.animateScrollToItem(openIndex)
        } else if (closedPolls.any { it.id == highlight }) {
            closedExpanded = true
        }
        // Korte grace-period zodat 'm zichtbaar is, daarna pas opruimen.
        delay(HIGHLIGHT_ZICHTBAAR_MS)
        // Called only after the delay, so the highlight colours stay visible for
        // HIGHLIGHT_ZICHTBAAR_MS, which is 1.5 seconds.
        onHighlightConsumed()
    }

    // Prefill: open het aanmaak-blad met het meegegeven concept.
    LaunchedEffect(prefillDraft) {
        // The effect re-runs when the caller clears the draft after onPrefillConsumed. The null
        // check makes that second run do nothing.
        if (prefillDraft != null) {
            // The draft is copied into local state before the prefill is consumed, so the sheet
            // keeps its initial values after prefillDraft becomes null.
            createDraft = prefillDraft
            showCreateSheet = true
            onPrefillConsumed()
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        if (openPolls.isEmpty()) {
            // While there are no open polls, a plain Column is used instead of the LazyColumn. The
            // mascot takes all height left over above the closed section.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    val mascots = stringArrayResource(R.array.mascot_empty_pool)
                    // This is remembered without a key, so one mascot is picked when this branch
                    // enters composition. It stays the same across recompositions and is picked
                    // again only when the empty state reappears.
                    val mascot = remember { mascots.random() }
                    MascotEmptyState(
                        message = mascot,
                        actionLabel = "Nieuwe datumprikker",
                        onAction = {
                            createDraft = null
                            showCreateSheet = true
                        },
                    )
                }
                if (closedPolls.isNotEmpty()) {
                    ExpandableSection(
                        title = "${closedPolls.size} gesloten datumprikkers",
                        expanded = closedExpanded,
                        onToggle = { closedExpanded = !closedExpanded },
                        modifier = Modifier.padding(horizontal = 16.dp),
                    ) {
                        for (poll in closedPolls) {
                            // This compares against the raw highlightPollId, so the card stays
                            // coloured until the caller clears the highlight.
                            val isHighlighted = poll.id == highlightPollId
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 8.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = if (isHighlighted) {
                                        MaterialTheme.colorScheme.tertiaryContainer
                                    } else {
                                        MaterialTheme.colorScheme.surfaceVariant
                                    },
                                ),
                                border = if (isHighlighted) {
                                    BorderStroke(2.dp, MaterialTheme.colorScheme.tertiary)
                                } else {
                                    null
                                },
                            ) {
                                Column(modifier = Modifier.padding(12.dp)) {
                                    Text(poll.question, style = MaterialTheme.typography.bodyMedium)
                                    Text("Gesloten", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    // The convert action is offered only to the poll's maker.
                                    if (poll.createdByMemberId == currentUserId) {
                                        TextButton(modifier = Modifier.fillMaxWidth(), onClick = {
                                            convertDto = poll
                                        }) { Text("Maak van datumprikker een agendapunt") }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(
                    start = 16.dp,
                    top = 11.dp,
                    end = 16.dp,
                    // Extra ruimte onder de lijst voor de vuurknop.
                    bottom = 11.dp + vuurknopRuimte(),
                ),
            ) {
                // Items are keyed by poll id, so the ids must be unique within the open list.
                // Per-item state and the scroll position follow a poll when the list reorders.
                items(openPolls, key = { it.id }) { poll ->
                    val hasVotedReal = poll.options.any { option -> currentUserId in option.availableMemberIds }
                    val isOpenUnvoted = !hasVotedReal
                    // This counts options, not votes. For example, real votes on 3 of 5 options
                    // give 3, even if an option holds more than one matching vote.
                    val myRealVotes = poll.options.count { option -> currentUserId in option.availableMemberIds }
                    val isHighlighted = poll.id == highlightPollId

                    Card(
                        modifier = Modifier
                            .fillMaxWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = if (isHighlighted) {
                                MaterialTheme.colorScheme.secondaryContainer
                            } else {
                                MaterialTheme.colorScheme.surfaceVariant
                            },
                        ),
                        border = when {
                            // The highlight border takes precedence over the thin border that
                            // marks a poll the user has not voted on.
                            isHighlighted -> BorderStroke(2.dp, MaterialTheme.colorScheme.tertiary)
                            isOpenUnvoted -> BorderStroke(1.dp, OpenUnvotedBorder)
                            else -> null
                        },
                    ) {
                        Column(
                            modifier = Modifier.padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Header
                            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                                    Text(poll.question, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                                    if (isOpenUnvoted) {
                                        AssistChip(onClick = { }, label = { Text("Open") })
                                    }
                                }
                                if (isOpenUnvoted) {
                                    Text("Je bent nog niet gestemd", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.secondary)
                                } else {
                                    val voteText = if (myRealVotes == 1) "1 keer" else "$myRealVotes keer"
                                    Text(
                                        "Zelf $voteText gestemd",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }

                            // Datum-opties
                            poll.options.forEach { option ->
                                DatePollOptionRow(
                                    option = option,
                                    currentUserId = currentUserId,
                                    isOwner = true,
                                    onToggleAvailability = { isAvailable ->
                                        onToggleAvailability(poll.id, option.id, isAvailable)
                                    },
                                    onPatchTime = { start, end ->
                                        onPatchOptionTime(poll.id, option.id, start, end)
                                    },
                                    onToggleJoker = { },
                                )
                            }

                            // Acties
                            PollActionsRow(
                                poll = poll,
                                currentUserId = currentUserId,
                                onClosePoll = { onClosePoll(poll.id) },
                                onDeletePoll = { onDeletePoll(poll.id) },
                                onTogglePin = { },
                                onConvertToEvent = {
                                    convertDto = poll
                                },
                            )
                        }
                    }
                }

                // This button follows the poll items, so the open polls keep indices 0 to n-1 for
                // the deeplink scroll.
                item {
                    TextButton(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            createDraft = null
                            showCreateSheet = true
                        },
                    ) { Text("Nieuwe datumprikker") }
                }

                // The closed polls share a single lazy item and are laid out eagerly inside it.
                // This keeps them out of the open-poll index range.
                if (closedPolls.isNotEmpty()) {
                    item {
                        ExpandableSection(
                            title = "${closedPolls.size} gesloten datumprikkers",
                            expanded = closedExpanded,
                            onToggle = { closedExpanded = !closedExpanded },
                        ) {
                            closedPolls.forEach { poll ->
                                val isHighlighted = poll.id == highlightPollId
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(bottom = 8.dp),
                                    colors = CardDefaults.cardColors(
                                        containerColor = if (isHighlighted) {
                                            MaterialTheme.colorScheme.tertiaryContainer
                                        } else {
                                            MaterialTheme.colorScheme.surfaceVariant
                                        },
                                    ),
                                    border = if (isHighlighted) {
                                        BorderStroke(2.dp, MaterialTheme.colorScheme.tertiary)
                                    } else {
                                        null
                                    },
                                ) {
                                    Column(modifier = Modifier.padding(12.dp)) {
                                        Text(poll.question, style = MaterialTheme.typography.bodyMedium)
                                        Text("Gesloten", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                        if (poll.createdByMemberId == currentUserId) {
                                            TextButton(
                                                modifier = Modifier.fillMaxWidth(),
                                                onClick = { convertDto = poll },
                                            ) { Text("Maak van datumprikker een agendapunt") }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    if (showCreateSheet) {
        // Without a draft, the sheet starts with an empty question and no dates. A draft with no
        // firstDate also gives an empty date list.
        val defaultQuestion = createDraft?.question ?: ""
        val defaultDates = createDraft?.firstDate?.let { listOf(it) } ?: emptyList()

        CreateDatePollSheet(
            initialQuestion = defaultQuestion,
            initialDates = defaultDates,
            onDismiss = { showCreateSheet = false; createDraft = null },
            onConfirm = { q, d, r, startTime, endTime, location ->
                onCreateDatePoll(q, d, r, startTime, endTime, location)
                showCreateSheet = false
                createDraft = null
            },
        )
    }

    // The convert sheet is shown for as long as convertDto holds a poll. Only onDismiss sets it
    // back to null.
    convertDto?.let { poll ->
        ConvertToEventSheet(
            poll = poll,
            onDismiss = { convertDto = null },
            onConfirm = { optionIds, mode, title, location, description, openSignup, isLan, inviteVoters, closePoll ->
                onConvertToEvent(poll.id, optionIds, mode, title, location, description, openSignup, isLan, inviteVoters, closePoll)
            },
        )
    }
}
