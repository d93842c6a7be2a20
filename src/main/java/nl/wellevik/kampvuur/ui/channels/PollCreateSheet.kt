/*
 * Builds a bottom-sheet form for composing a poll in one channel: a question, two to ten
 * reorderable options, two switches and an optional closing time. All form state lives in
 * remembered vars inside PollCreateSheet; the private row composables only render values and
 * report edits back through callbacks, except for the drag distance each option row keeps itself.
 * The closing time is picked through a chain of dialogs (menu, then date picker, then time
 * picker), with pendingClosesDate carrying the chosen date from the second step to the third.
 * Every exit goes through dismissSheet, which hides the sheet before calling onDismiss. A
 * filled-in form first asks for confirmation, whether it is closed by scrim, back or swipe.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.ui.agenda.toLocalDateFromUtcEpochMillis
import nl.wellevik.kampvuur.ui.agenda.toUtcEpochMillis
import nl.wellevik.kampvuur.ui.theme.BackgroundDark
import nl.wellevik.kampvuur.ui.theme.Fredoka
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Used in three places that must agree: the remove button is hidden at this many rows, the Create
 * button needs this many non-blank options, and the initial list holds exactly two blank entries.
 */
private const val MIN_OPTIONS = 2
/**
 * When the list reaches this size, the add row is no longer composed, so no more options can be
 * added.
 */
private const val MAX_OPTIONS = 10
/**
 * An edit that would exceed this length is rejected as a whole, so a long paste leaves the field
 * unchanged instead of being cut off.
 */
private const val QUESTION_MAX_LENGTH = 140
/**
 * Same whole-edit rejection as the question limit, applied to each option field separately.
 */
private const val OPTION_MAX_LENGTH = 60

private val SheetShape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp)
private val SheetScrimColor = Color(0xA80A0706)
/**
 * The corner radius is far larger than any pill height, so the ends come out fully round at any
 * size.
 */
private val PillShape = RoundedCornerShape(999.dp)
private val NL = Locale("nl")
/**
 * Shows only an abbreviated Dutch weekday and a 24-hour time, with no date, so the pill cannot
 * tell apart closing times that are whole weeks apart.
 */
private val CLOSES_AT_FORMATTER = DateTimeFormatter.ofPattern("EEE HH:mm", NL)

/**
 * Serves both as the option row's layout height and as the drag unit: half of it in pixels is the
 * distance that moves an option one place.
 */
private val OPTION_ROW_HEIGHT = 56.dp

/**
 * Bottom sheet voor het aanmaken van een nieuwe poll in [channelName].
 *
 * Form-state is lokaal; bij sluiten met ingevulde velden (`question` of enige niet-lege optie)
 * wordt eerst een confirm-dialog getoond.
 *
 * @param channelName kanaalnaam zonder `#`, voor de "in #channel"-suffix.
 * @param onDismiss wordt aangeroepen nadat de sheet verborgen is, na [onCreate] of na bevestigde discard.
 * @param onCreate krijgt `question` (getrimd), `options` (getrimd, niet-leeg), `multipleChoice`,
 *   `anonymous`, `close` (ISO-tekst met offset, `null` = nooit).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PollCreateSheet(
    channelName: String,
    onDismiss: () -> Unit,
    onCreate: (
        question: String,
        options: List<String>,
        multipleChoice: Boolean,
        anonymous: Boolean,
        close: String?,
    ) -> Unit,
) {
    val extras = LocalKampvuurExtraColors.current

    var question by remember { mutableStateOf("") }
    // Starts with two blank entries to match MIN_OPTIONS; the list is always replaced by a new
    // instance, never mutated in place, so state changes are noticed.
    var options by remember { mutableStateOf(listOf("", "")) }
    var multipleChoice by remember { mutableStateOf(false) }
    var anonymous by remember { mutableStateOf(false) }
    // Stored without a zone; the system zone is applied only when the poll is created.
    var closesAt by remember { mutableStateOf<LocalDateTime?>(null) }

    // Tijdelijke datum-keuze tijdens picker-flow (datum -> tijd). Wordt door de datum-picker
    // gevuld en door de tijd-picker gelezen, om `closesAt` in een keer te zetten.
    var pendingClosesDate by remember { mutableStateOf<LocalDate?>(null) }

    // Huidige positie van de optie die tijdens de lopende sleepbeweging verplaatst wordt; -1 = geen.
    var draggedOptionIndex by remember { mutableStateOf(-1) }

    var showClosesAtMenu by remember { mutableStateOf(false) }
    var showClosesAtDatePicker by remember { mutableStateOf(false) }
    var showClosesAtTimePicker by remember { mutableStateOf(false) }
    var showDiscardDialog by remember { mutableStateOf(false) }

    // Whitespace-only input counts as empty here, so a form holding only spaces closes without the
    // discard dialog.
    val hasContent = question.isNotBlank() || options.any { it.isNotBlank() }
    // For example, options ["Ja", " ", "Nee"] count as 2 non-blank options and enable the button,
    // while ["Ja", ""] does not.
    val canCreate = question.isNotBlank() && options.count { it.isNotBlank() } >= MIN_OPTIONS

    val scope = rememberCoroutineScope()
    // skipPartiallyExpanded opens the sheet straight to full height, so Hidden is the only other
    // value a swipe can aim for.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { target ->
            // Swipe-dismiss volgt dezelfde logica als onDismissRequest: bij dirty form een confirm-
            // dialog en blokkeer de drag-uitloop door `false` te returnen.
            when {
                // Returning false rejects the swipe to Hidden, so the sheet stays open while the
                // dialog decides.
                target == SheetValue.Hidden && hasContent -> {
                    showDiscardDialog = true
                    false
                }
                else -> true
            }
        },
    )

    // invokeOnCompletion runs whether hide() finishes or is cancelled, so onDismiss is reached
    // either way and only after the sheet is no longer being animated.
    fun dismissSheet() {
        scope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() }
    }

    val questionFocusRequester = remember { FocusRequester() }

    // Scrim taps and back presses arrive here; they get the same dirty check as swipes in
    // confirmValueChange.
    ModalBottomSheet(
        onDismissRequest = {
            if (hasContent) showDiscardDialog = true else dismissSheet()
        },
        sheetState = sheetState,
        shape = SheetShape,
        scrimColor = SheetScrimColor,
    ) {
        // Inside the sheet's content, so the question field exists when focus is requested; keyed
        // on Unit, it runs once when the sheet opens, not on every recomposition.
        LaunchedEffect(Unit) {
            questionFocusRequester.requestFocus()
        }
        // Scrollable so that the settings and the Create button stay reachable when ten option
        // rows no longer fit on screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 18.dp, top = 10.dp, end = 18.dp, bottom = 22.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
            ) {
                Text(
                    text = "Nieuwe poll",
                    fontFamily = Fredoka,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 17.sp,
                    modifier = Modifier.weight(1f),
                )
                // `in #channel` rechts in meta-color.
                Text(
                    text = "in #$channelName",
                    color = extras.pollMetaText,
                    fontSize = 12.5.sp,
                )
            }

            // Vraag.
            SheetSectionLabel(text = "VRAAG")
            // Single-line field; edits past QUESTION_MAX_LENGTH are dropped in onValueChange
            // rather than truncated.
            OutlinedTextField(
                value = question,
                onValueChange = { value ->
                    if (value.length <= QUESTION_MAX_LENGTH) {
                        question = value
                    }
                },
                placeholder = { Text("Bijv. Wie staat wanneer ingedeeld?") },
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(questionFocusRequester),
                textStyle = TextStyle(fontSize = 14.sp),
            )

            // Opties (drag handle + text + remove x).
            SheetSectionLabel(text = "OPTIES", topPadding = 16.dp)
            Column {
                // Rows are keyed by position, not by option, so after a move each row simply shows
                // whichever text now sits at its index.
                options.forEachIndexed { index, optionValue ->
                    PollOptionField(
                        value = optionValue,
                        placeholder = "Optie ${index + 1}",
                        onValueChange = { newValue ->
                            if (newValue.length <= OPTION_MAX_LENGTH) {
                                // Copying before setting gives a new list that compares unequal,
                                // which is what triggers recomposition.
                                options = options.toMutableList().also { it[index] = newValue }
                            }
                        },
                        onRemove = if (options.size > MIN_OPTIONS) {
                            {
                                // Uses the index of the row as it was composed; each recomposition
                                // after a change supplies a fresh index.
                                options = options.toMutableList().also { it.removeAt(index) }
                            }
                        } else {
                            null
                        },
                        onDragBy = { dragDelta ->
                            // Verplaatst de optie één plek in de sleeprichting; `false` als dat
                            // niet kan (eerste of laatste optie). Een delta van 0 markeert het
                            // begin van een nieuwe sleepbeweging.
                            if (dragDelta == 0f) draggedOptionIndex = -1
                            val from = if (draggedOptionIndex >= 0) draggedOptionIndex else index
                            val swapped = options.toMutableList()
                            val newIndex = when {
                                // A positive delta means dragging down; the last option cannot
                                // move further, so the result is -1.
                                dragDelta > 0f && from < swapped.size - 1 -> from + 1
                                // A negative delta moves the option up, except when it is already
                                // first.
                                dragDelta < 0f && from > 0 -> from - 1
                                else -> -1
                            }
                            if (newIndex >= 0) {
                                // Moving with remove-then-insert shifts the options in between;
                                // with only adjacent moves this equals a swap.
                                val moved = swapped.removeAt(from)
                                swapped.add(newIndex, moved)
                                options = swapped
                                // Remembering the new position lets the next step of the same drag
                                // start from it.
                                draggedOptionIndex = newIndex
                                true
                            } else {
                                // A refused move tells the row not to reset its accumulated
                                // distance.
                                false
                            }
                        },
                    )
                }
            }

            if (options.size < MAX_OPTIONS) {
                // Appends a blank option, which then counts toward hasContent only once something
                // is typed in it.
                AddOptionRow(
                    onClick = { options = options + "" },
                )
            }

            // Instellingen.
            SheetSectionLabel(text = "INSTELLINGEN", topPadding = 18.dp)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(extras.sunken),
            ) {
                // Changes only local state; the value reaches the caller only through onCreate.
                SwitchSettingRow(
                    title = "Meerdere antwoorden",
                    checked = multipleChoice,
                    onCheckedChange = { multipleChoice = it },
                )
                HorizontalDivider(
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.background,
                    modifier = Modifier.padding(start = 12.dp),
                )

                // Sluit-op rij + keuze-pill.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 13.dp)
                        .height(48.dp),
                ) {
                    Text(
                        text = "Sluit op",
                        fontSize = 13.5.sp,
                        modifier = Modifier.weight(1f),
                    )
                    // Tapping the pill opens the three-choice menu dialog defined further down.
                    ClosesAtPill(
                        time = closesAt,
                        onClick = { showClosesAtMenu = true },
                    )
                }

                HorizontalDivider(
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.background,
                    modifier = Modifier.padding(start = 12.dp),
                )

                SwitchSettingRow(
                    title = "Anoniem stemmen",
                    subtitle = "Niemand ziet wie wat koos",
                    checked = anonymous,
                    onCheckedChange = { anonymous = it },
                )
            }

            Button(
                onClick = {
                    val filteredOptions = options.map { it.trim() }.filter { it.isNotBlank() }
                    val closeIso = closesAt?.atZone(ZoneId.systemDefault())?.toOffsetDateTime()?.toString()
                    onCreate(
                        question.trim(),
                        filteredOptions,
                        multipleChoice,
                        anonymous,
                        closeIso,
                    )
                    dismissSheet()
                },
                enabled = canCreate,
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 18.dp)
                    .height(50.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = BackgroundDark,
                ),
            ) {
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "Poll aanmaken in #$channelName",
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }

    // Confirming hides and dismisses the sheet; cancelling only closes the dialog and keeps the
    // form as it was.
    if (showDiscardDialog) {
        AlertDialog(
            onDismissRequest = { showDiscardDialog = false },
            title = { Text("Poll verwijderen?") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDiscardDialog = false
                        dismissSheet()
                    },
                ) { Text("Verwijderen") }
            },
            dismissButton = {
                TextButton(onClick = { showDiscardDialog = false }) { Text("Annuleren") }
            },
        )
    }

    if (showClosesAtMenu) {
        AlertDialog(
            onDismissRequest = { showClosesAtMenu = false },
            title = { Text("Sluit poll op") },
            text = {
                Column {
                    // Clearing closesAt makes the pill show "Nooit" and the poll be created with a
                    // null close.
                    TextButton(
                        onClick = {
                            closesAt = null
                            showClosesAtMenu = false
                        },
                    ) { Text("Nooit") }
                    // daysUntilSunday uses ISO weekday numbers (Monday 1 to Sunday 7). On a
                    // Wednesday, (7 - 3 + 7) % 7 = 4, so the poll closes 4 days later. On a Sunday
                    // the result is 0, so it closes that same day at 18:00, or on the next Sunday
                    // if 18:00 has already passed.
                    TextButton(
                        onClick = {
                            val today = LocalDate.now()
                            val daysUntilSunday = (DayOfWeek.SUNDAY.value - today.dayOfWeek.value + 7) % 7
                            val sunday = today.plusDays(daysUntilSunday.toLong())
                            val endOfWeek = LocalDateTime.of(sunday, LocalTime.of(18, 0))
                            closesAt = if (endOfWeek.isAfter(LocalDateTime.now())) endOfWeek else endOfWeek.plusWeeks(1)
                            showClosesAtMenu = false
                        },
                    ) { Text("Eind van de week (zondag 18:00)") }
                    // Seeds the date picker with the current closing date, if there is one; with
                    // none, the picker falls back to today.
                    TextButton(
                        onClick = {
                            pendingClosesDate = closesAt?.toLocalDate()
                            showClosesAtMenu = false
                            showClosesAtDatePicker = true
                        },
                    ) { Text("Kies datum...") }
                }
            },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showClosesAtMenu = false }) { Text("Annuleren") }
            },
        )
    }

    // The picker state is remembered only while this block is composed, so each opening starts
    // fresh from initialDate.
    if (showClosesAtDatePicker) {
        val initialDate = pendingClosesDate ?: LocalDate.now()
        // DatePicker selections are UTC epoch millis, so the date is converted with the agenda
        // helpers on the way in and on the way out.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = initialDate.toUtcEpochMillis(),
        )
        DatePickerDialog(
            onDismissRequest = { showClosesAtDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val selectedMillis = datePickerState.selectedDateMillis
                        pendingClosesDate = if (selectedMillis != null) {
                            // Turns the picker's UTC-midnight millis back into a calendar date.
                            selectedMillis.toLocalDateFromUtcEpochMillis()
                        } else {
                            // Fallback naar de eerder gekozen datum als de user geen keuze heeft gemaakt.
                            pendingClosesDate
                        }
                        showClosesAtDatePicker = false
                        showClosesAtTimePicker = true
                    },
                ) { Text("Volgende") }
            },
            dismissButton = {
                TextButton(onClick = { showClosesAtDatePicker = false }) { Text("Annuleren") }
            },
        ) {
            DatePicker(state = datePickerState, showModeToggle = false)
        }
    }

    // The time defaults to the existing closing time, or to 18:00 when none is set, matching the
    // end-of-week choice.
    if (showClosesAtTimePicker) {
        val initialTime = closesAt?.toLocalTime() ?: LocalTime.of(18, 0)
        val timePickerState = rememberTimePickerState(
            initialHour = initialTime.hour,
            initialMinute = initialTime.minute,
            is24Hour = true,
        )
        // Cancelling here leaves closesAt as it was, even though a new date may already sit in
        // pendingClosesDate; the next "Kies datum..." reseeds it from closesAt.
        AlertDialog(
            onDismissRequest = { showClosesAtTimePicker = false },
            text = {
                TimePicker(state = timePickerState)
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val date = pendingClosesDate
                        if (date != null) {
                            // Date and time are set together in one assignment, so closesAt never
                            // holds a new date with an old time.
                            closesAt = LocalDateTime.of(
                                date,
                                LocalTime.of(timePickerState.hour, timePickerState.minute),
                            )
                        }
                        showClosesAtTimePicker = false
                    },
                ) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showClosesAtTimePicker = false }) { Text("Annuleren") }
            },
        )
    }
}

/**
 * Small spaced label above each section; topPadding separates it from the section above.
 */
@Composable
private fun SheetSectionLabel(text: String, topPadding: Dp = 0.dp) {
    Text(
        text = text,
        color = LocalKampvuurExtraColors.current.pollMetaText,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.5.sp,
        modifier = Modifier.padding(top = topPadding, bottom = 7.dp),
    )
}

/**
 * One option row: a drag handle, a text field and a remove slot. The only state it keeps itself is
 * the accumulated drag distance.
 */
@Composable
private fun PollOptionField(
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
    onRemove: (() -> Unit)?,
    onDragBy: (Float) -> Boolean,
) {
    // Opgetelde verticale sleep-afstand (px) van de drag-handle. Boven een halve rijhoogte wordt
    // [onDragBy] aangeroepen; na een gelukte swap begint de telling opnieuw.
    var dragAccumulated by remember { mutableFloatStateOf(0f) }
    val density = LocalDensity.current
    // Converted once per composition from the current density. At density 2.0, 56dp is 112px, so a
    // move triggers after more than 56px of drag.
    val rowHeightPx = with(density) { OPTION_ROW_HEIGHT.toPx() }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .height(OPTION_ROW_HEIGHT),
    ) {
        Icon(
            imageVector = Icons.Filled.DragHandle,
            contentDescription = "Sleep om te herordenen",
            tint = LocalKampvuurExtraColors.current.dimmedText,
            modifier = Modifier
                .size(24.dp)
                .pointerInput(Unit) {
                    detectDragGestures(
                        onDragStart = {
                            dragAccumulated = 0f
                            onDragBy(0f)
                        },
                        onDragEnd = { dragAccumulated = 0f },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            dragAccumulated += dragAmount.y
                            if (abs(dragAccumulated) > rowHeightPx / 2) {
                                if (onDragBy(dragAccumulated)) {
                                    dragAccumulated = 0f
                                }
                            }
                        },
                    )
                },
        )

        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            placeholder = { Text(placeholder) },
            singleLine = true,
            modifier = Modifier
                .weight(1f)
                .padding(start = 4.dp),
            textStyle = TextStyle(fontSize = 13.5.sp),
        )

        // The 48dp box is kept even without a remove button, so text fields line up whether or not
        // a row can be removed.
        Box(
            modifier = Modifier.size(48.dp),
            contentAlignment = Alignment.Center,
        ) {
            if (onRemove != null) {
                IconButton(onClick = onRemove) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Optie verwijderen",
                    )
                }
            }
        }
    }
}

/**
 * Dimmed, outlined full-width row; the whole row area is clickable.
 */
@Composable
private fun AddOptionRow(
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(12.dp))
            .border(BorderStroke(1.dp, MaterialTheme.colorScheme.outline), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(
            text = "Optie toevoegen",
            color = LocalKampvuurExtraColors.current.dimmedText,
            fontSize = 13.5.sp,
        )
    }
}

/**
 * Row height grows from 48dp to 60dp when a subtitle is given, making room for the second line.
 */
@Composable
private fun SwitchSettingRow(
    title: String,
    subtitle: String? = null,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 13.dp)
            .height(if (subtitle == null) 48.dp else 60.dp),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                fontSize = 13.5.sp,
            )
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    color = LocalKampvuurExtraColors.current.pollMetaText,
                    fontSize = 11.sp,
                )
            }
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = MaterialTheme.colorScheme.background,
                checkedTrackColor = MaterialTheme.colorScheme.primary,
                uncheckedThumbColor = LocalKampvuurExtraColors.current.dimmedText,
                uncheckedTrackColor = MaterialTheme.colorScheme.outline,
                uncheckedBorderColor = Color.Transparent,
            ),
        )
    }
}

/**
 * A tappable rounded pill that shows the current closing time, with colours from the primary
 * scheme.
 */
@Composable
private fun ClosesAtPill(
    time: LocalDateTime?,
    onClick: () -> Unit,
) {
    // Pill toont de sluit-tijd volgens [CLOSES_AT_FORMATTER], of "Nooit" bij `time == null`.
    val text = if (time == null) "Nooit" else time.format(CLOSES_AT_FORMATTER)
    Box(
        modifier = Modifier
            .clickable(onClick = onClick)
            .background(MaterialTheme.colorScheme.primaryContainer, PillShape)
            .padding(horizontal = 12.dp, vertical = 7.dp),
    ) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.primary,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
