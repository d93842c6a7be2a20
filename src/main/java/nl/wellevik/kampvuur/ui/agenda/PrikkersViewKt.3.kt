package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import nl.wellevik.kampvuur.network.dto.DatePollOptionDto

/**
 * Start and end stay local until save; dismissing either dialog discards edits, and onSave gets
 * both as strings from agendaTimeFormatter.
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
                  startTime.format(agendaTimeFormatter), endTime.format(agendaTimeFormatter))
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
