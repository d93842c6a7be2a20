/*
 * Builds the agenda's date-poll list and routes the poll screen's form and dialog actions through
 * small helpers that read and write shared Compose state holders. addPollLists fills a
 * LazyListScope with open poll cards, a chooser for starting a new poll, and a closed-polls
 * section, wiring their callbacks to the holders for the convert dialog, the creation form, the
 * draft and the closed-section toggle. onPollSubmitted and onDatePollConfirmed flatten form and
 * dialog results into the caller's onCreatePoll and onConvertToEvent lambdas.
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
    // Delegates to setDatePollDto with the same holder, so open cards and closed-section entries
    // both use one holder for the poll being converted.
    setDatePollDto(state, dto)
}

/**
 * Items are emitted in a fixed order: one card per open poll, then the new-poll chooser, then the
 * closed-polls section. Lazy list keys must be unique, so poll ids must not repeat and must differ
 * from the literal keys "new-poll" and "closed-polls"; Compose throws on duplicate keys.
 */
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
    // Keying by poll id keeps each card's remembered state attached to its poll when the list
    // reorders or a poll moves from open to closed.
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
    // Both chooser paths set the creating flag to true. The manual path first clears the draft so
    // an earlier request draft is not carried into a blank poll. The from-request path stores the
    // chosen draft instead.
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
    // With no closed polls, no section item is emitted, so the toggle and its header are absent
    // rather than shown empty.
    if (closedPolls.isNotEmpty()) {
        listScope.item(key = "closed-polls") {
            // expanded is read from the holder while this item composes. The toggle writes the
            // negation of the current value, so false becomes true and the next tap returns it to
            // false.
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

/**
 * Receives the finished creation form's values and forwards them to onCreatePoll in that lambda's
 * parameter order. eventLocation fills the location slot.
 */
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
    // The form flag and the draft are reset before onCreatePoll runs, so the form is dismissed and
    // the draft dropped even if the callback throws or is slow.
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

/**
 * Passes only the id of the poll being converted, taken from convertingPollDto, together with the
 * dialog's choices. This helper does not clear the convert holder, so the dialog's open or closed
 * state is left to whoever calls it.
 */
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
    // The arguments are positional and must keep the order of onConvertToEvent's declared
    // parameters. Several Boolean slots sit next to each other, so swapping two of them would
    // still compile but send the wrong flags.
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
