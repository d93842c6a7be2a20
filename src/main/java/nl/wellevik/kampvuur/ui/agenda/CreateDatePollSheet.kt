/*
 * Builds a bottom sheet for creating a date poll, together with the date and time picker dialogs
 * it opens. The sheet function keeps every piece of form state in remembered holders and passes
 * the holders themselves to CreateDatePollSheetContent, which reads and writes them in place. The
 * manual dates and the added ranges are merged into one list, and that merged list decides whether
 * the poll can be created. Setting showRangeDatePickerFor or showTimePickerFor opens the matching
 * dialog, and confirming it writes the result back into the range bounds or the default times.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.network.dto.DatePollDateRangeDto
import java.time.LocalDate
import java.time.LocalTime

@OptIn(
    ExperimentalMaterial3Api::class,
    ExperimentalLayoutApi::class,
)
@Composable
fun CreateDatePollSheet(
    initialQuestion: String,
    initialDates: List<String>,
    onDismiss: () -> Unit,
    onConfirm: (question: String, estimatedDates: List<String>, dateRanges: List<DatePollDateRangeDto>, description: String?, eventTime: String?, eventEndTime: String?) -> Unit,
) {
    val questionState = remember { mutableStateOf(initialQuestion) }
    var question by questionState
    val descriptionState = remember { mutableStateOf("") }
    var description by descriptionState
    // Entries that parseIsoLocalDate cannot parse are dropped by mapNotNull, and toSet removes
    // duplicates while keeping the first-seen order.
    val initialParsedDates = remember(initialDates) {
        initialDates.mapNotNull(::parseIsoLocalDate).toSet()
    }
    // This holder is remembered without a key, so it is seeded once. A later change to
    // initialDates does not reset a selection the user has already made.
    val selectedDatesState = remember { mutableStateOf(initialParsedDates) }
    var selectedDates by selectedDatesState
    // Starts at the first valid entry of initialDates, or at today when none parses; for example,
    // ["bad", X] starts at X.
    val pickedDateState = remember { mutableStateOf(initialParsedDates.firstOrNull() ?: LocalDate.now()) }
    var pickedDate by pickedDateState

    // Selected indices plus the bounds and list of date ranges
    val multiSelectIndicesState = remember { mutableStateOf(emptySet<Int>()) }
    var multiSelectIndices by multiSelectIndicesState
    val rangeFromState = remember { mutableStateOf<LocalDate?>(null) }
    var rangeFrom by rangeFromState
    val rangeToState = remember { mutableStateOf<LocalDate?>(null) }
    var rangeTo by rangeToState
    val dateRangesState = remember { mutableStateOf(emptyList<DatePollDateRangeDto>()) }
    var dateRanges by dateRangesState
    val showRangeDatePickerForState = remember { mutableStateOf<RangeBoundary?>(null) }
    var showRangeDatePickerFor by showRangeDatePickerForState

    val hasTimeState = remember { mutableStateOf(false) }

    var hasTime by hasTimeState
    val defaultStartTimeState = remember { mutableStateOf(LocalTime.of(19, 0)) }
    var defaultStartTime by defaultStartTimeState
    val defaultEndTimeState = remember { mutableStateOf(LocalTime.of(23, 0)) }
    var defaultEndTime by defaultEndTimeState
    val showTimePickerForState = remember { mutableStateOf<TimeBoundary?>(null) }
    var showTimePickerFor by showTimePickerForState

    // The merged list is only rebuilt when the manual dates or the range list change, not on every
    // recomposition.
    val selectedDatesList = remember(selectedDates, dateRanges) {
        combinedDatePollDates(manualDates = selectedDates, ranges = dateRanges)
    }
    // This is recomputed on each recomposition from the current question and the size of the
    // merged list.
    val canCreate = canCreateDatePoll(question = question, totalDateCount = selectedDatesList.size)
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Hide the sheet with its animation before notifying the caller
    fun closeSheet() {
        // invokeOnCompletion still runs if the hide animation is cancelled, so the caller is
        // notified either way.
        scope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() }
    }

    ModalBottomSheet(
        onDismissRequest = { closeSheet() },
        sheetState = sheetState,
        shape = SheetShape,
        scrimColor = SheetScrimColor,
    ) {
        val selectedDatesListAndRanges = selectedDatesList
        // The holders are passed instead of their values, so edits made inside the content land in
        // the same state this function reads. The returned value is then invoked with the sheet's
        // content receiver.
        CreateDatePollSheetContent(
            scope = scope,
            sheetState = sheetState,
            onDismiss = onDismiss,
            onConfirm = onConfirm,
            canConfirm = canCreate,
            questionState = questionState,
            manualDatesState = selectedDatesState,
            addedRangesState = dateRangesState,
            timesEnabledState = hasTimeState,
            defaultStartTimeState = defaultStartTimeState,
            defaultEndTimeState = defaultEndTimeState,
            locationState = descriptionState,
            totalDates = selectedDatesListAndRanges,
            selectedWeekdaysState = multiSelectIndicesState,
            rangeFromState = rangeFromState,
            showRangeDatePickerForState = showRangeDatePickerForState,
            rangeToState = rangeToState,
            calendarMonthState = pickedDateState,
            showTimePickerForState = showTimePickerForState,
        )(this)
    }

    // Copying the value into a local gives a stable, smart-castable boundary that the confirm
    // lambda below captures.
    val rangeDatePickerBoundary = showRangeDatePickerFor
    if (rangeDatePickerBoundary != null) {
        // The dialog opens on the current value of the chosen boundary, then on the start, then on
        // today. For example, opening TO with only FROM set starts at FROM.
        val initialRangeDate = (if (rangeDatePickerBoundary == RangeBoundary.FROM) rangeFrom else rangeTo)
            ?: rangeFrom
            ?: LocalDate.now()
        // The state is remembered inside this branch, so it is dropped when the dialog closes and
        // re-seeded the next time it opens.
        val pickerState = rememberDatePickerState(initialSelectedDateMillis = initialRangeDate.toUtcEpochMillis())
        DatePickerDialog(
            onDismissRequest = { showRangeDatePickerFor = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        val selectedMillis = pickerState.selectedDateMillis
                        if (selectedMillis != null) {
                            // A null result from the conversion leaves both bounds unchanged and
                            // only closes the dialog.
                            val picked = selectedMillis.toLocalDateFromUtcEpochMillis()
                            if (picked != null) {
                                if (rangeDatePickerBoundary == RangeBoundary.FROM) {
                                    rangeFrom = picked
                                    // Drop an end date that now lies before the start
                                    if (rangeTo != null && rangeTo!!.isBefore(picked)) {
                                        rangeTo = null
                                    }
                                } else {
                                    // With the start on the 10th, picking the 8th as the end moves
                                    // the start to the 8th, which gives a one-day range.
                                    rangeTo = picked
                                    // Move the start along when the end is set before it
                                    if (rangeFrom != null && picked.isBefore(rangeFrom)) {
                                        rangeFrom = picked
                                    }
                                }
                            }
                        }
                        showRangeDatePickerFor = null
                    },
                ) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { showRangeDatePickerFor = null }) {
                    Text(stringResource(android.R.string.cancel))
                }
            },
        ) {
            DatePicker(state = pickerState, showModeToggle = false)
        }
    }

    val timePickerBoundary = showTimePickerFor
    if (timePickerBoundary != null) {
        // The picker starts from the boundary's current default: 19:00 for the start or 23:00 for
        // the end until the user changes it.
        val initialTime = if (timePickerBoundary == TimeBoundary.START) defaultStartTime else defaultEndTime
        val pickerState = rememberTimePickerState(
            initialHour = initialTime.hour,
            initialMinute = initialTime.minute,
            is24Hour = true,
        )
        AlertDialog(
            onDismissRequest = { showTimePickerFor = null },
            text = {
                TimePicker(state = pickerState)
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val picked = LocalTime.of(pickerState.hour, pickerState.minute)
                        if (timePickerBoundary == TimeBoundary.START) {
                            defaultStartTime = picked
                        } else {
                            defaultEndTime = picked
                        }
                        showTimePickerFor = null
                    },
                ) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { showTimePickerFor = null }) {
                    Text(stringResource(android.R.string.cancel))
                }
            },
        )
    }
}

private const val MAX_DATES = 365
private const val MIN_DATES = 2

/**
 * Only the top corners are rounded, because the sheet rises from the bottom edge.
 */
private val SheetShape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp)
private val SheetScrimColor = Color(0xA80A0706)
