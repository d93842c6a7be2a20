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
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte
import nl.wellevik.kampvuur.ui.stats.components.ExpandableSection
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.DatePollToEventLocation

// State getters and setters for the poll screen, plus the lazy list and
// dialog callbacks that read and write that state.

private fun getCreatingDatePoll(state: MutableState<Boolean>): Boolean = state.value
private fun setCreatingDatePoll(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getPollDraft(state: MutableState<PollDraft?>): PollDraft? = state.value

private fun getClosedPollsExpanded(state: MutableState<Boolean>): Boolean = state.value
private fun setClosedPollsExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getConvertingPollDto(state: MutableState<DatePollDto?>): DatePollDto? = state.value

// Opens the convert-to-event dialog for the given poll.
private fun openConvert(state: MutableState<DatePollDto?>, dto: DatePollDto) {
    setDatePollDto(state, dto)
}

private fun addPollLists(
    openPolls: List<DatePollDto>,
    closedPolls: List<DatePollDto>,
    userAttendanceId: Int?,
    campId: Int,
    onVote: (String, List<String>, List<String>) -> Unit,
    onDeletePoll: (String) -> Unit,
    onClosePoll: (String) -> Unit,
    onEditPoll: (String, String, List<String>, List<String>) -> Unit,
    convertingPollDto: MutableState<DatePollDto?>,
    isCreatingDatePoll: MutableState<Boolean>,
    pollDraft: MutableState<PollDraft?>,
    closedPollsExpanded: MutableState<Boolean>,
    listScope: LazyListScope,
) {
    // Open polls are keyed by id, so a poll keeps its item state when the list reorders. Ids must
    // be unique, and none may equal "new-poll" or "closed-polls", because Compose rejects
    // duplicate keys in one lazy list.
    listScope.items(
        items = openPolls,
        key = { it.id },
    ) { poll ->
        DatePollCard(
            poll = poll,
            userAttendanceId = userAttendanceId,
            campId = campId,
            onVote = onVote,
            onDelete = onDeletePoll,
            onClose = onClosePoll,
            onEdit = onEditPoll,
            onConvertToEvent = { dto ->
                openConvert(convertingPollDto, dto)
            },
        )
    }
    // The chooser always follows the open polls, even when there are none. Both paths set the
    // draft before raising the flag: a manual create clears any earlier draft, and a create from a
    // request carries that draft into the dialog.
    listScope.item(key = "new-poll") {
        NewPollTypeChooser(
            onCreateManual = {
                setPollDraft(pollDraft, null)
                setCreatingDatePoll(isCreatingDatePoll, true)
            },
            onCreateFromRequest = { draft ->
                setPollDraft(pollDraft, draft)
                setCreatingDatePoll(isCreatingDatePoll, true)
            },
        )
    }
    // The closed-polls section is added only when there is at least one closed poll, so an empty
    // list shows no header or toggle.
    if (closedPolls.isNotEmpty()) {
        listScope.item(key = "closed-polls") {
            ClosedPollsSection(
                closedPolls = closedPolls,
                expanded = getClosedPollsExpanded(closedPollsExpanded),
                onToggleExpanded = {
                    setClosedPollsExpanded(closedPollsExpanded, !getClosedPollsExpanded(closedPollsExpanded))
                },
                userAttendanceId = userAttendanceId,
                campId = campId,
                onConvertToEvent = { dto ->
                    openConvert(convertingPollDto, dto)
                },
            )
        }
    }
}

private fun onPollSubmitted(
    onCreatePoll: (question: String, dates: List<String>, dateRanges: List<String>, eventName: String?, location: String?, description: String?) -> Unit,
    isCreatingDatePoll: MutableState<Boolean>,
    pollDraft: MutableState<PollDraft?>,
    question: String,
    dates: List<String>,
    dateRanges: List<String>,
    eventName: String?,
    eventLocation: String?,
    eventDescription: String?,
) {
    // The dialog flag and draft are cleared before the callback runs, so the create dialog closes
    // and a later manual create starts empty even if onCreatePoll fails or reopens something.
    setCreatingDatePoll(isCreatingDatePoll, false)
    setPollDraft(pollDraft, null)
    onCreatePoll(
        question,
        dates,
        dateRanges,
        eventName,
        eventLocation,
        eventDescription,
    )
}

private fun onDatePollConfirmed(
    onConvertToEvent: (pollId: String, selectedOptionIds: List<String>, mode: String, eventName: String?, location: DatePollToEventLocation, description: String?, addToCalendar: Boolean, addToPublicCalendar: Boolean?, activateSignUpForm: Boolean, useCurrentEventPage: Boolean) -> Unit,
    convertingPollDto: DatePollDto,
    selectedOptionIds: List<String>,
    mode: String,
    eventName: String?,
    location: DatePollToEventLocation,
    description: String?,
    addToCalendar: Boolean,
    addToPublicCalendar: Boolean?,
    activateSignUpForm: Boolean,
    useCurrentEventPage: Boolean,
) {
    // Only the poll's id is passed on from the DTO; the chosen option ids and the other settings
    // come straight from the dialog.
    onConvertToEvent(
        convertingPollDto.id,
        selectedOptionIds,
        mode,
        eventName,
        location,
        description,
        addToCalendar,
        addToPublicCalendar,
        activateSignUpForm,
        useCurrentEventPage,
    )
}

// Moved from PrikkersView.kt (the parts merged from its split files; only their own helpers use them).
private val CheckboxUnchecked = androidx.compose.ui.graphics.Color(0xFF4A3A31)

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
    // Options are checked in list order; if the member is listed as available for every option,
    // nothing is unchecked.
    val optionId =
        dto.options.firstOrNull { memberId !in it.availableMemberIds }?.id
    if (optionId != null) onOptionSelectedChange(optionId, false)
}

private fun MutableState<Boolean>.dismissAndRun(onDone: () -> Unit) {
    // The flag is cleared before the callback runs, so the menu is already marked closed whatever
    // the callback does.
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
    // The selection is cleared only after the submit callback returns; if it throws, the option
    // stays selected.
    value = null
}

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

@Composable
private fun OptionsList(
    options: List<DatePollOptionDto>,
    selectedMemberId: Int,
    anyMemberSelected: Boolean,
    hasExpandedOption: Boolean,
    onOptionSelectedChange: (optionId: Int, checked: Boolean) -> Unit,
    onOptionClick: (DatePollOptionDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Up to 8 options are laid out eagerly in a Column; longer lists switch to a height-capped
    // LazyColumn grouped by month.
    if (options.size <= 8) {
        Column(modifier = modifier) {
            options.forEach { option ->
                OptionRow(
                    option = option,
                    selectedMemberId = selectedMemberId,
                    anyMemberSelected = anyMemberSelected,
                    hasExpandedOption = hasExpandedOption,
                    onOptionSelectedChange = onOptionSelectedChange,
                    onOptionClick = onOptionClick,
                )
            }
        }
    } else {
        // Grouping is only recomputed when the options list changes, so recomposition for
        // selection or expansion does not regroup the list.
        val groups = remember(options) { groupDatePollOptionsByMonth(options) }
        // The height cap gives the lazy list a bounded size, so it can sit inside a parent that
        // measures its children without limits.
        LazyColumn(modifier = modifier.heightIn(max = DatePollLongListMaxHeight)) {
            groups.forEach { (header, groupOptions) ->
                item(key = "header-$header") { optionGroupHeader(header) }
                items(groupOptions, key = { it.id }) { option ->
                    OptionRow(
                        option = option,
                        selectedMemberId = selectedMemberId,
                        anyMemberSelected = anyMemberSelected,
                        hasExpandedOption = hasExpandedOption,
                        onOptionSelectedChange = onOptionSelectedChange,
                        onOptionClick = onOptionClick,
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
    // Selection is derived from the option's member list rather than kept as local state, so the
    // check mark only changes once a new option with an updated list arrives.
    val selected = memberId in option.availableMemberIds
    // In read-only mode the row gets no click handler at all, so it cannot be toggled and reacts
    // to no taps.
    val rowClick = if (readOnly) {
        Modifier
    } else {
        // Stable across recompositions; without it the row rebuilds its
        // clickable modifier and toggle lambda every time.
        val onClick = remember(onToggle, option, selected) { { onToggle(option.id, selected) }
        }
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
            if (selected) {
                // The check icon has no content description; whether the option is selected is
                // shown only visually.
                Icon(
                    Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = backgroundDark,
                )
            }
        }
        // A fixed 96.dp width keeps the progress bars of all rows lined up whatever the date text
        // length.
        Column(
            modifier = Modifier
                .padding(start = 8.dp)
                .width(96.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = formattedDate(option),
                fontSize = 12.5.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The time line is shown only when a range can be formatted; a null result leaves just
            // the date.
            formattedTimeRange(option)?.let { range ->
                Text(text = range, fontSize = 10.5.sp, color = MaterialTheme.colorScheme.primary)
            }
        }
        // Fill is the option's member count over a fixed 9; for example 3 available members gives
        // 3 / 9f ≈ 0.33. The float divisor keeps this from being integer division, which would
        // give 0 for any count below 9.
        KampvuurProgressBar(
            progress = option.availableMemberIds.size / 9f,
            modifier = Modifier
                .width(58.dp)
                .height(7.dp),
        )
        // The 9 here matches the progress bar's divisor, so the label and the bar agree; a change
        // to one needs the same change to the other.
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
            // Keyed on both option and onEdit so the click never edits a stale option or calls an
            // outdated callback.
            val onEditClick = remember(option, onEdit) { { onEdit(option) } }
            IconButton(
                onClick = onEditClick,
                modifier = Modifier.size(28.dp),
            ) {
                Icon(
                    Icons.Filled.Edit,
                    contentDescription = "Tijd van ${formattedDate(option)} aanpassen",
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
    closesSoon: Boolean = false,
) {
    // The card is treated as voted as soon as the current member appears in any option's available
    // list; this drives the border colour, the badge and which action row is shown.
    val votedOnAny = poll.options.any { currentMemberId in it.availableMemberIds }
    val isOwner = poll.createdByMemberId == currentMemberId
    var menuOpen by remember { mutableStateOf(false) }
    var showCloseConfirm by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var editingOption by remember { mutableStateOf<DatePollOptionDto?>(null) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 11.dp)
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(14.dp))
            .border(
                BorderStroke(
                    if (closesSoon) 2.dp else 1.dp,
                    when {
                        closesSoon -> MaterialTheme.colorScheme.tertiary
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
                val creationLine = when {
                    closed -> "${poll.createdByName} vroeg dit · gesloten"
                    // A deadline label takes precedence over the response count whenever closesAt
                    // is set.
                    poll.closesAt != null -> "${poll.createdByName} vroeg dit · ${closesInLabel(poll.closesAt)}"
                    else -> {
                        // maxOf throws NoSuchElementException on an empty option list, so this
                        // branch needs at least one option. The count shown is the best-supported
                        // option, not distinct voters: options with 3 and 5 available members give
                        // "5 van 9".
                        val responses = poll.options.maxOf { it.availableMemberIds.size }
                        "${poll.createdByName} vroeg dit · $responses van 9 gestemd"
                    }
                }
                Text(creationLine, color = Color(0xFF7A6657), fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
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

        OptionsList(
            options = poll.options,
            currentMemberId = currentMemberId,
            closed = closed,
            isOwner = isOwner && !closed,
            onVote = onVote,
            onPickTime = { editingOption = it },
            modifier = Modifier.padding(top = 10.dp),
        )

        // Branch order matters: closed wins over everything, so neither the decline button nor the
        // owner menu appears once voting is closed, even for a member who never voted. The final
        // branch only shows the menu, because a voter who is not the owner has nothing left to act
        // on.
        when {
            // voting closed: only the owner gets a button
            closed -> if (isOwner) {
                Row(Modifier.padding(top = 10.dp)) {
                    TextButton(onClick = onEdit) { prikkersLambda1() }
                }
            }
            // A member who has marked no option yet gets a button that sends an unavailable vote
            // for every option, so declining all dates in one tap still counts as having voted and
            // flips the badge to GESTEMD.
            !votedOnAny -> Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Button(
                    onClick = { poll.options.forEach { onVote(it.id, false) } },
                    modifier = Modifier
                        .weight(1f)
                        .height(36.dp),
                    shape = RoundedCornerShape(9.dp),
                ) { prikkersLambda2() }
                if (isOwner) {
                    Box {
                        IconButton(
                            onClick = { menuOpen = true },
                            modifier = Modifier
                                .padding(start = 8.dp)
                                .size(42.dp),
                        ) { prikkersLambda3() }
                        OwnerMenu(
                            expanded = menuOpen,
                            onDismiss = { menuOpen = false },
                            onEdit = { onEdit(); menuOpen = false },
                            onClose = { menuOpen = false; showCloseConfirm = true },
                            onDelete = { menuOpen = false; showDeleteConfirm = true },
                        )
                    }
                }
            }
            isOwner -> Row(Modifier.padding(top = 10.dp)) {
                Box {
                    IconButton(onClick = { menuOpen = true }, modifier = Modifier.size(42.dp)) { prikkersLambda4() }
                    OwnerMenu(
                        expanded = menuOpen,
                        onDismiss = { menuOpen = false },
                        onEdit = { onEdit(); menuOpen = false },
                        onClose = { menuOpen = false; showCloseConfirm = true },
                        onDelete = { menuOpen = false; showDeleteConfirm = true },
                    )
                }
            }
        }
    }

    // The dialogs sit outside the card's Column so they are not laid out inside the card; their
    // visibility flags survive recomposition through remember.
    if (showCloseConfirm) {
        AlertDialog(
            onDismissRequest = { showCloseConfirm = false },
            confirmButton = { TextButton(onClick = { showCloseConfirm = false; onClose() }) { prikkersLambda5() } },
            dismissButton = { TextButton(onClick = { showCloseConfirm = false }) { prikkersLambda6() } },
            title = prikkersLambda7,
            text = prikkersLambda8,
        )
    }
    if (showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = { TextButton(onClick = { showDeleteConfirm = false; onDelete() }) { prikkersLambda9() } },
            dismissButton = { TextButton(onClick = { showDeleteConfirm = false }) { prikkersLambda10() } },
            title = prikkersLambda11,
            text = prikkersLambda12,
        )
    }
    // Deleting an option reuses onSaveTime with both values null; the caller must read that pair
    // as removal rather than as clearing the time. Both save and delete reset editingOption, so
    // the editor closes after either action.
    editingOption?.let { option ->
        EditOptionTimeDialog(
            option = option,
            onDismiss = { editingOption = null },
            onSave = { from, time ->
                onSaveTime(option.id, from, time)
                editingOption = null
            },
            onDeleteOption = {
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
  var startTime by remember {
    mutableStateOf(
        option.startTime?.let { runCatching { LocalTime.parse(it) }.getOrNull() }
            ?: LocalTime.of(19, 0))
  }
  var endTime by remember {
    mutableStateOf(
        option.endTime?.let { runCatching { LocalTime.parse(it) }.getOrNull() }
            ?: LocalTime.of(23, 0))
  }
  var showTimePickerFor by remember { mutableStateOf<OptionTimeTarget?>(null) }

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
      title = { Text("Tijd van ${formattedDate(option)}") },
      text = {
        EditOptionTimeDialogContent(
            option = option,
            onClose = onClose,
            startTime = startTime,
            showTimePickerFor = showTimePickerFor,
            onShowTimePicker = {
              showTimePickerFor = it
            },
            endTime = endTime)
      })

  // Read the state into a local once, so the picker block below sees one stable, non-null target
  // for this composition.
  val target = showTimePickerFor
  if (target != null) {
    // The picker opens at the time currently held for the chosen side, not the option's original
    // value.
    val seed = if (target == OptionTimeTarget.START) startTime else endTime
    // Picker state is remembered only while this branch stays composed; closing and reopening
    // seeds it again from the current time.
    val timeState = rememberTimePickerState(seed.hour, seed.minute, is24Hour = true)
    AlertDialog(
        onDismissRequest = { showTimePickerFor = null },
        confirmButton = {
          TextButton(
              onClick = {
                val picked = LocalTime.of(timeState.hour, timeState.minute)
                if (target == OptionTimeTarget.START) {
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
 * Without a parseable date the label falls back to a vague "soon" text.
 */
private fun closesInLabel(closesAt: String): String {
  val date = parseIsoDate(closesAt) ?: return "sluit binnenkort"
  // Counts whole calendar days from today's local date, so a past date gives a negative number.
  val days = ChronoUnit.DAYS.between(LocalDate.now(), date)
  return when {
    // Past dates fall here too, so an overdue poll also reads as closing today.
    days <= 0 -> "sluit vandaag"
    days == 1L -> "sluit morgen"
    else -> "sluit over $days dagen"
  }
}
