/*
 * Shows a member's date polls: open polls as voting cards in a scrolling list, closed polls in a
 * collapsible section, plus sheets to create a poll or turn one into an agenda item. PrikkersView
 * splits the polls on closedAt and keeps track of which sheet is open and which poll is being
 * converted. It never changes poll data itself; every action leaves through a callback with the
 * poll id added. PollCard draws one card, hands option rows to OptionsList and OptionRow, and
 * holds its own menu, confirm-dialog and time-editor state. EditOptionTimeDialog keeps edited
 * times local until Opslaan, and a deeplink highlight scrolls to its poll and is consumed after a
 * short wait.
 */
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
import androidx.compose.material.icons.filled.MoreVert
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

/**
 * How long the highlight stays visible before onHighlightConsumed is called; the highlight effect
 * in PrikkersView waits this long after scrolling or expanding.
 */
private const val HIGHLIGHT_ZICHTBAAR_MS = 1500L
/**
 * Border of a poll card on which the current member has marked no option; a highlighted card's
 * border still wins over it in PollCard.
 */
private val OpenUnvotedBorder = Color(0xFF4A3A18)
/**
 * Border of an OptionRow checkbox when the member is not available on that option; a checked box
 * uses the theme's tertiary colour for both fill and border.
 */
private val CheckboxUnchecked = Color(0xFF4A3A31)

/**
 * Holds all screen-level state for the polls tab and passes each user action outward: votes,
 * closing, deleting and time edits get the poll id put in front. prefillDraft and highlightPollId
 * are one-shot inputs, and each is reported back through its consumed callback once acted on.
 */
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
    onPatchOptionTime: (pollId: Int, optionId: Int, startTime: String?, endTime: String?) -> Unit,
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
    // A poll with any non-null closedAt counts as closed; both lists keep the order of polls and
    // are recomputed only when a different polls list arrives.
    val openPolls = remember(polls) { polls.filter { it.closedAt == null } }
    val closedPolls = remember(polls) { polls.filter { it.closedAt != null } }
    // showCreateSheet and createDraft travel together: every path that opens the sheet sets
    // createDraft first (null for a blank poll), and every path that closes it clears createDraft
    // again.
    var showCreateSheet by remember { mutableStateOf(false) }
    var createDraft by remember { mutableStateOf<PollDraft?>(null) }
    // Kept at this level rather than inside either layout, so the closed section stays expanded
    // when the screen switches between the empty state and the list.
    var closedExpanded by remember { mutableStateOf(false) }

    // Non-null while the convert sheet is shown; it holds the poll being turned into an event and
    // is set from closed cards and from PollCard's onEdit.
    var convertDto by remember { mutableStateOf<DatePollDto?>(null) }
    // Only attached to the LazyColumn layout; when there are no open polls there is nothing to
    // scroll.
    val listState = rememberLazyListState()

    // Deeplink-highlight: zoek de geselecteerde prikker, scroll ernaartoe.
    LaunchedEffect(highlightPollId, polls) {
        // Keyed on polls too, so a refresh that arrives before the delay ends cancels this run and
        // starts over, scrolling again and restarting the wait. The index into openPolls equals
        // the list item index because open cards are the first items in the LazyColumn, ahead of
        // the new-poll button and the closed section.
        val highlight = highlightPollId ?: return@LaunchedEffect
        val openIndex = openPolls.indexOfFirst { it.id == highlight }
        if (openIndex >= 0) {
            listState.animateScrollToItem(openIndex)
        } else if (closedPolls.any { it.id == highlight }) {
            // A closed poll is not scrolled to; its section is only expanded so the highlighted
            // card shows. If the id matches no poll at all, neither branch runs, but the highlight
            // is still consumed after the delay.
            closedExpanded = true
        }
        // Korte grace-period zodat 'm zichtbaar is, daarna pas opruimen.
        delay(HIGHLIGHT_ZICHTBAAR_MS)
        // Reached only when the delay completes; if the effect is cancelled first, the highlight
        // stays set and the restarted run handles it.
        onHighlightConsumed()
    }

    // Prefill: open het aanmaak-blad met het meegegeven concept.
    LaunchedEffect(prefillDraft) {
        // The null check makes a restart with a null key do nothing; a new non-null draft replaces
        // whatever createDraft held, reopens the sheet, and is then reported as consumed.
        if (prefillDraft != null) {
            createDraft = prefillDraft
            showCreateSheet = true
            onPrefillConsumed()
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        // Two layouts: with no open polls, a mascot empty state fills the free space and the
        // closed section sits below it; otherwise everything, the closed section included, lives
        // in one LazyColumn.
        if (openPolls.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // weight(1f) gives the mascot all the height the closed section does not use, so
                // the section stays at the bottom and grows upward when expanded.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    val mascots = stringArrayResource(R.array.mascot_empty_pool)
                    // remember without a key keeps the same random message across recompositions;
                    // a new one is drawn only when this branch leaves and re-enters composition,
                    // for example after the last open poll is closed.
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
                // Shown only when closed polls exist; the title counts them, e.g. three closed
                // polls give "3 gesloten datumprikkers".
                if (closedPolls.isNotEmpty()) {
                    ExpandableSection(
                        title = "${closedPolls.size} gesloten datumprikkers",
                        expanded = closedExpanded,
                        onToggle = { closedExpanded = !closedExpanded },
                        modifier = Modifier.padding(horizontal = 16.dp),
                    ) {
                        // Closed cards are drawn inline rather than with PollCard, so they show
                        // only the question and a status line and take no votes.
                        for (poll in closedPolls) {
                            // Highlight styling matches the list layout: a tertiary container fill
                            // with a 2 dp tertiary border, otherwise surfaceVariant with no
                            // border.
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
                                        // Opens the same ConvertToEventSheet as the owner menu on
                                        // open cards, by storing this poll in convertDto.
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
            // One scroll container for open cards, the new-poll button and the closed section, so
            // listState indices count the open polls first.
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
                // Keyed by poll id, so each PollCard keeps its own remembered menu, dialog and
                // editor state when polls are added, removed or reordered.
                items(openPolls, key = { it.id }) { poll ->
                    PollCard(
                        poll = poll,
                        currentMemberId = currentUserId,
                        onVote = { optionId, available -> onToggleAvailability(poll.id, optionId, available) },
                        onClose = { onClosePoll(poll.id) },
                        onDelete = { onDeletePoll(poll.id) },
                        onSaveTime = { optionId, from, time -> onPatchOptionTime(poll.id, optionId, from, time) },
                        onEdit = { convertDto = poll },
                        highlight = poll.id == highlightPollId,
                    )
                }

                // Placed after all open cards, so it does not shift the openPolls indices the
                // highlight scroll relies on.
                item {
                    TextButton(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            createDraft = null
                            showCreateSheet = true
                        },
                    ) { Text("Nieuwe datumprikker") }
                }

                // The whole closed section is one lazy item, so its cards are neither keyed
                // separately nor scroll targets of their own.
                if (closedPolls.isNotEmpty()) {
                    item {
                        ExpandableSection(
                            title = "${closedPolls.size} gesloten datumprikkers",
                            expanded = closedExpanded,
                            onToggle = { closedExpanded = !closedExpanded },
                        ) {
                            // Mirrors the closed cards of the empty layout, without the extra
                            // horizontal padding because the list already pads 16 dp on each side.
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

    // Composed outside the Box, so the sheet can open over either layout.
    if (showCreateSheet) {
        val defaultQuestion = createDraft?.question ?: ""
        // A draft supplies at most one preselected date, its firstDate; with no draft or no
        // firstDate the sheet starts with an empty question and no dates.
        val defaultDates = createDraft?.firstDate?.let { listOf(it) } ?: emptyList()

        // Dismiss and confirm both close the sheet and drop the draft; confirm first forwards
        // question, dates, ranges, times and location unchanged to onCreateDatePoll, with no
        // checks here.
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

    // The sheet stays as long as convertDto holds a poll; onDismiss clears it, and onConfirm
    // forwards the choices with the poll id put in front.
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

private fun <T> MutableState<T>.readFlag(): T = value

private fun <T> MutableState<T>.writeFlag(value: T) {
    this.value = value
}

// Unchecks the first option the member is not listed as available for.
private fun deselectFirstOptionFor(
    dto: DatePollDto,
    onOptionSelectedChange: (optionId: Int, checked: Boolean) -> Unit,
    memberId: Int,
) {
    val optionId =
        dto.options.firstOrNull { memberId !in it.availableMemberIds }?.id
    if (optionId != null) onOptionSelectedChange(optionId, false)
}

private fun MutableState<Boolean>.dismissAndRun(onDone: () -> Unit) {
    writeFlag(false)
    onDone()
}

// Passes the option's id on with the two given values, then clears the selected option.
private fun MutableState<DatePollOptionDto?>.submitAndClear(
    option: DatePollOptionDto,
    onSubmit: (optionId: Int, first: String?, second: String?) -> Unit,
    first: String?,
    second: String?,
) {
    onSubmit(option.id, first, second)
    value = null
}

/**
 * Only builds the three items; hiding the menu is left to the caller, whose lambdas reset menuOpen
 * themselves.
 */
@Composable
private fun OwnerMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    onConvertToEvent: () -> Unit,
    onClose: () -> Unit,
    onDelete: () -> Unit,
) {
    DropdownMenu(expanded = expanded, onDismissRequest = onDismissRequest) {
        DropdownMenuItem(text = { Text("Omzetten naar evenement") }, onClick = onConvertToEvent)
        DropdownMenuItem(text = { Text("Afsluiten") }, onClick = onClose)
        DropdownMenuItem(text = { Text("Verwijderen") }, onClick = onDelete)
    }
}

/**
 * Lists of up to eight options are a plain Column of rows; from nine options on, rows are grouped
 * under month headers in a lazy list of bounded height.
 */
@Composable
private fun OptionsList(
    options: List<DatePollOptionDto>,
    memberId: Int,
    readOnly: Boolean,
    editable: Boolean,
    onToggle: (optionId: Int, checked: Boolean) -> Unit,
    onEdit: (DatePollOptionDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    // For example, eight options render as eight plain rows, while a ninth option switches to the
    // grouped layout.
    if (options.size <= 8) {
        Column(modifier = modifier) {
            options.forEach { option ->
                OptionRow(
                    option = option,
                    memberId = memberId,
                    readOnly = readOnly,
                    editable = editable,
                    onToggle = onToggle,
                    onEdit = onEdit,
                )
            }
        }
    } else {
        // Regrouped only when the options list changes; each group yields one header item followed
        // by its option rows.
        val groups = remember(options) { groupDatePollOptionsByMonth(options) }
        // The height cap matters because this list sits inside an item of the outer LazyColumn; a
        // nested vertical lazy list needs a bounded maximum height to measure.
        LazyColumn(modifier = modifier.heightIn(max = DatePollLongListMaxHeight)) {
            groups.forEach { (header, groupOptions) ->
                item(key = "header-$header") { optionGroupHeader(header) }
                items(groupOptions, key = { it.id }) { option ->
                    OptionRow(
                        option = option,
                        memberId = memberId,
                        readOnly = readOnly,
                        editable = editable,
                        onToggle = onToggle,
                        onEdit = onEdit,
                    )
                }
            }
        }
    }
}

// Draws one selectable row of a date poll: the check mark, the date and time labels,
// the member count with its progress bar, and the optional edit button.
@Suppress("FunctionName")
@Composable
internal fun OptionRow(
    option: DatePollOptionDto,
    memberId: Int,
    readOnly: Boolean,
    editable: Boolean,
    onToggle: (Int, Boolean) -> Unit,
    onEdit: (DatePollOptionDto) -> Unit,
) {
    // The state comes straight from the DTO: the member counts as available when their id is in
    // availableMemberIds, so the check mark changes only when new poll data arrives.
    val selected = memberId in option.availableMemberIds
    // Read-only rows get no click handler at all, so a closed poll ignores taps on its rows.
    val rowClick = if (readOnly) {
        Modifier
    } else {
        // Stable across recompositions; without it the row rebuilds its
        // clickable modifier and toggle lambda every time.
        val onClick = remember(onToggle, option, selected) { { onToggle(option.id, selected) }
        }
        // The toggle sends the current state, not the wanted one: an unchecked row sends false,
        // which is what the all-dates button in PollCard sends for every option.
        Modifier.clickable(onClick = onClick)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(rowClick)
            .padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The checkbox shows whether the member is available on this option.
        Box(
            modifier = Modifier
                .size(19.dp)
                .background(
                    color = if (selected) MaterialTheme.colorScheme.tertiary else Color.Transparent,
                    shape = RoundedCornerShape(6.dp),
                )
                .border(
                    BorderStroke(1.dp, if (selected) MaterialTheme.colorScheme.tertiary else CheckboxUnchecked),
                    RoundedCornerShape(6.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The check icon is drawn only for selected rows; unselected rows show an empty
            // bordered box.
            if (selected) {
                Icon(
                    Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = backgroundDark,
                )
            }
        }
        Column(
            modifier = Modifier
                .padding(start = 8.dp)
                .width(96.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The date column has a fixed 96 dp width, so the progress bars of all rows start at
            // the same position whatever the date text length.
            Text(
                text = option.formattedDate(),
                fontSize = 12.5.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The time line is drawn only when formattedTimeRange returns a value.
            option.formattedTimeRange()?.let { range ->
                Text(text = range, fontSize = 10.5.sp, color = MaterialTheme.colorScheme.primary)
            }
        }
        // Progress is the available count over 9, e.g. 3 available members fill 3 / 9, about 0.33,
        // of the bar.
        KampvuurProgressBar(
            progress = option.availableMemberIds.size / 9f,
            modifier = Modifier
                .width(58.dp)
                .height(7.dp),
        )
        // The same count as text, e.g. "3/9"; weight(1f) lets it take the rest of the row so the
        // edit button sits at the end.
        Text(
            text = "${option.availableMemberIds.size}/9",
            modifier = Modifier
                .padding(start = 8.dp)
                .weight(1f),
            fontSize = 11.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Editing an option's time.
        if (editable) {
            // Remembered per option and onEdit, so the button reuses its click lambda across
            // recompositions.
            val onEditClick = remember(option, onEdit) { { onEdit(option) } }
            IconButton(
                onClick = onEditClick,
                modifier = Modifier.size(28.dp),
            ) {
                Icon(
                    Icons.Filled.Edit,
                    contentDescription = "Tijd van ${option.formattedDate()} aanpassen",
                    modifier = Modifier.size(15.dp),
                )
            }
        }
    }
}

/*
 * The poll card composable. It shows the question, the subtitle, the location,
 * the vote badge, the options and the owner actions, and it hosts the
 * confirmation dialogs and the option time editor.
 */
@Composable
internal fun PollCard(
    poll: DatePollDto,
    currentMemberId: Int,
    onVote: (optionId: Int, available: Boolean) -> Unit,
    onClose: () -> Unit,
    onDelete: () -> Unit,
    onSaveTime: (optionId: Int, from: String?, time: String?) -> Unit,
    onEdit: () -> Unit,
    closed: Boolean = false,
    highlight: Boolean = false,
) {
    // Drives three things: the badge text, the card border colour, and whether the all-dates
    // button is offered.
    val votedOnAny = poll.options.any { currentMemberId in it.availableMemberIds }
    // A plain id match between the poll's creator and the current member; it unlocks the owner
    // menu and the per-option time edit.
    val isOwner = poll.createdByMemberId == currentMemberId
    // These four states are local to the card and survive recomposition; the poll-id keys in the
    // parent list keep them with the right poll.
    var menuOpen by remember { mutableStateOf(false) }
    var showCloseConfirm by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    // Non-null while the time editor is open for that option.
    var editingOption by remember { mutableStateOf<DatePollOptionDto?>(null) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 11.dp)
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(14.dp))
            .border(
                BorderStroke(
                    if (highlight) 2.dp else 1.dp,
                    when {
                        // Precedence: a highlight first with a 2 dp tertiary border, then unvoted
                        // polls with OpenUnvotedBorder, otherwise the outline colour at 1 dp.
                        highlight -> MaterialTheme.colorScheme.tertiary
                        !votedOnAny -> OpenUnvotedBorder
                        else -> MaterialTheme.colorScheme.outline
                    },
                ),
                RoundedCornerShape(14.dp),
            )
            .padding(13.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(poll.question, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // Closed cards say gesloten; an open poll with closesAt shows how soon it closes;
                // otherwise the line shows the highest available count of any single option.
                val creationLine = when {
                    closed -> "${poll.createdByName} vroeg dit · gesloten"
                    poll.closesAt != null -> "${poll.createdByName} vroeg dit · ${closesInLabel(poll.closesAt)}"
                    else -> {
                        // For example, options with 3, 5 and 2 available members give "5 van 9
                        // gestemd".
                        val responses = poll.options.maxOf { it.availableMemberIds.size }
                        "${poll.createdByName} vroeg dit · $responses van 9 gestemd"
                    }
                }
                Text(creationLine, color = Color(0xFF7A6657), fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
                // The location row is drawn only when the poll has a location.
                poll.location?.let { location ->
                    Row(Modifier.padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Place, contentDescription = null, modifier = Modifier.size(12.dp), tint = Color(0xFF7A6657))
                        Text(
                            text = location,
                            modifier = Modifier.padding(start = 3.dp),
                            color = Color(0xFF7A6657),
                            fontSize = 11.sp,
                        )
                    }
                }
            }
            // An outlined GESTEMD pill once the member has marked at least one option, a filled
            // JIJ NOG NIET pill otherwise.
            if (votedOnAny) {
                Box(
                    Modifier
                        .border(BorderStroke(1.dp, MaterialTheme.colorScheme.tertiary), RoundedCornerShape(999.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                ) {
                    Text("GESTEMD", color = MaterialTheme.colorScheme.tertiary, fontSize = 9.5.sp, fontWeight = FontWeight.Bold)
                }
            } else {
                Box(
                    Modifier
                        .background(MaterialTheme.colorScheme.tertiary, RoundedCornerShape(999.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                ) {
                    Text("JIJ NOG NIET", color = backgroundDark, fontSize = 9.5.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // Votes go straight from the rows to onVote; editing is offered only to the owner of a
        // poll that is not closed, and tapping edit just stores the option, which opens the editor
        // below.
        OptionsList(
            options = poll.options,
            memberId = currentMemberId,
            readOnly = closed,
            editable = isOwner && !closed,
            onToggle = onVote,
            onEdit = { editingOption = it },
            modifier = Modifier.padding(top = 10.dp),
        )

        // Branch order matters: closed wins over everything, so neither the all-dates button nor the
        // owner menu appears once voting is closed, even for a member who never voted. The final
        // branch only shows the menu, because a voter who is not the owner has nothing left to act
        // on.
        when {
            // voting closed: only the owner gets a button
            closed -> if (isOwner) {
                Row(Modifier.padding(top = 10.dp)) {
                    // Uses onEdit, the same callback the owner menu's convert item calls.
                    TextButton(onClick = onEdit) { Text("Maak van datumprikker een agendapunt") }
                }
            }
            // A member who has marked no option yet gets a button that passes every option on as
            // not yet marked, which marks them all available in one tap and flips the badge to
            // GESTEMD.
            !votedOnAny -> Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Each option goes out in its own onVote call, so a poll with four options causes
                // four separate calls.
                Button(
                    onClick = { poll.options.forEach { onVote(it.id, false) } },
                    modifier = Modifier
                        .weight(1f)
                        .height(36.dp),
                    shape = RoundedCornerShape(9.dp),
                ) { Text("Ik kan op alle datums") }
                // The owner still reaches convert, close and delete here; the menu shares a Box
                // with its button so the dropdown opens next to it.
                if (isOwner) {
                    Box {
                        IconButton(
                            onClick = { menuOpen = true },
                            modifier = Modifier
                                .padding(start = 8.dp)
                                .size(42.dp),
                        ) { Icon(Icons.Filled.MoreVert, contentDescription = "Opties") }
                        // Convert calls onEdit and then hides the menu; close and delete hide the
                        // menu and only raise a confirm dialog, and the real callback runs on
                        // confirm.
                        OwnerMenu(
                            expanded = menuOpen,
                            onDismissRequest = { menuOpen = false },
                            onConvertToEvent = { onEdit(); menuOpen = false },
                            onClose = { menuOpen = false; showCloseConfirm = true },
                            onDelete = { menuOpen = false; showDeleteConfirm = true },
                        )
                    }
                }
            }
            // An owner who has already voted gets the same menu without the all-dates button.
            isOwner -> Row(Modifier.padding(top = 10.dp)) {
                Box {
                    IconButton(onClick = { menuOpen = true }, modifier = Modifier.size(42.dp)) { Icon(Icons.Filled.MoreVert, contentDescription = "Opties") }
                    OwnerMenu(
                        expanded = menuOpen,
                        onDismissRequest = { menuOpen = false },
                        onConvertToEvent = { onEdit(); menuOpen = false },
                        onClose = { menuOpen = false; showCloseConfirm = true },
                        onDelete = { menuOpen = false; showDeleteConfirm = true },
                    )
                }
            }
        }
    }

    // Confirm hides the dialog before calling onClose; cancel or a tap outside only hides it.
    if (showCloseConfirm) {
        AlertDialog(
            onDismissRequest = { showCloseConfirm = false },
            confirmButton = { TextButton(onClick = { showCloseConfirm = false; onClose() }) { Text("Sluiten") } },
            dismissButton = { TextButton(onClick = { showCloseConfirm = false }) { Text("Annuleren") } },
            title = { Text("Datumprikker sluiten?") },
            text = { Text("Daarna kan niemand meer stemmen.") },
        )
    }
    // Same pattern for deleting: only the confirm button calls onDelete.
    if (showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = { TextButton(onClick = { showDeleteConfirm = false; onDelete() }) { Text("Verwijderen") } },
            dismissButton = { TextButton(onClick = { showDeleteConfirm = false }) { Text("Annuleren") } },
            title = { Text("Datumprikker verwijderen?") },
            text = { Text("De datumprikker en alle stemmen verdwijnen.") },
        )
    }
    // Clearing the option's own times reuses onSaveTime with both values null. Both save and
    // clear reset editingOption, so the editor closes after either action.
    editingOption?.let { option ->
        EditOptionTimeDialog(
            option = option,
            onDismiss = { editingOption = null },
            onSave = { from, time ->
                onSaveTime(option.id, from, time)
                editingOption = null
            },
            onClose = {
                onSaveTime(option.id, null, null)
                editingOption = null
            },
        )
    }
}

/**
 * Start and end stay local until save; dismissing either dialog discards edits, and onSave gets
 * both as strings from AgendaTimeFormatter.
 */
@Composable
private fun EditOptionTimeDialog(
    option: DatePollOptionDto,
    onDismiss: () -> Unit,
    onSave: (String, String) -> Unit,
    onClose: () -> Unit,
) {
  // Unparseable or missing times fall back to an evening default.
  val startTimeState = remember {
    // Seeds are read once when the dialog enters composition, as remember has no key; e.g. a
    // stored 20:30 opens at 20:30, anything LocalTime.parse rejects at 19:00.
    mutableStateOf(
        option.startTime?.let { runCatching { LocalTime.parse(it) }.getOrNull() }
            ?: LocalTime.of(19, 0))
  }
  // Same seeding for the end time, with 23:00 as the fallback.
  val endTimeState = remember {
    mutableStateOf(
        option.endTime?.let { runCatching { LocalTime.parse(it) }.getOrNull() }
            ?: LocalTime.of(23, 0))
  }
  // The delegates and the state objects share the same values: the picker below writes through the
  // delegates, while the dialog content receives the state objects themselves.
  var startTime by startTimeState
  var endTime by endTimeState
  // Which time the picker edits, START or END; null while no picker is open.
  val showTimePickerForState = remember { mutableStateOf<OptionTimeTarget?>(null) }
  var showTimePickerFor by showTimePickerForState

  // Opslaan formats both current values with AgendaTimeFormatter and hands them to onSave, the
  // only way edits leave this dialog; Annuleren and taps outside call onDismiss.
  AlertDialog(
      onDismissRequest = onDismiss,
      confirmButton = {
        TextButton(
            onClick = {
              onSave(
                  startTime.format(AgendaTimeFormatter), endTime.format(AgendaTimeFormatter))
            }) {
              Text("Opslaan")
            }
      },
      dismissButton = {
        TextButton(onClick = onDismiss) { Text("Annuleren") }
      },
      title = { Text("Tijd van ${option.formattedDate()}") },
      text = {
        EditOptionTimeDialogContent(
            option = option,
            onClear = onClose,
            startTime = startTimeState,
            showTimePickerFor = showTimePickerForState,
            endTime = endTimeState)()
      })

  // Copied into a local val because a delegated property cannot be smart-cast, and the branches
  // below need one stable non-null target.
  val target = showTimePickerFor
  if (target != null) {
    // The picker opens on the value it edits, e.g. 19:00 for START; because this block leaves
    // composition when the target is cleared, each new opening seeds fresh picker state.
    val seed = if (target == OptionTimeTarget.START) startTime else endTime
    // is24Hour = true shows a 24-hour dial, so hour runs 0 to 23 when read back below.
    val timeState = rememberTimePickerState(seed.hour, seed.minute, is24Hour = true)
    AlertDialog(
        onDismissRequest = { showTimePickerFor = null },
        confirmButton = {
          TextButton(
              onClick = {
                val picked = LocalTime.of(timeState.hour, timeState.minute)
                if (target == OptionTimeTarget.START) {
                  // OK writes the picked time only into local state; nothing is saved until
                  // Opslaan in the outer dialog.
                  startTime = picked
                } else {
                  endTime = picked
                }
                showTimePickerFor = null
              }) {
                Text("OK")
              }
        },
        dismissButton = {
          TextButton(onClick = { showTimePickerFor = null }) { Text("Annuleren") }
        },
        text = { TimePicker(state = timeState) })
  }
}

/**
 * Labels how many whole days remain until closing, counted from the device's current date; a
 * closesAt that parseIsoDate cannot read falls back to sluit binnenkort.
 */
private fun closesInLabel(closesAt: String): String {
  val date = parseIsoDate(closesAt) ?: return "sluit binnenkort"
  // For example, a closing date two days from today gives 2 and "sluit over 2 dagen"; a date
  // already passed gives a negative count.
  val days = ChronoUnit.DAYS.between(LocalDate.now(), date)
  return when {
    // Zero and negative counts both read sluit vandaag, so a past closing date never shows a
    // negative number.
    days <= 0 -> "sluit vandaag"
    // One day is special-cased to morgen; larger counts use the plural dagen.
    days == 1L -> "sluit morgen"
    else -> "sluit over $days dagen"
  }
}
