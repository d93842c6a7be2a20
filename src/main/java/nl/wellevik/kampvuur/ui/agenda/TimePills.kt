/*
 * Lays out the start and end time pills side by side, 8 dp apart; each tap records in
 * showTimePickerFor which time the picker should edit.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp
import java.time.LocalTime

@Composable
private fun timePills(
  startTime: MutableState<LocalTime>,
  showTimePickerFor: MutableState<TimePickerTarget?>,
  endTime: MutableState<LocalTime>,
): @Composable (() -> Unit) = {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        val startTimeValue by startTime
        // Both times are formatted with AgendaTimeFormatter, so a change to either state updates
        // that pill's text on recomposition.
        PillButton(
            text = startTimeValue.format(AgendaTimeFormatter),
            onClick = { showTimePickerFor.value = TimePickerTarget.START },
        )
        val endTimeValue by endTime
        // The end pill always passes selected = true, while the start pill keeps the default.
        PillButton(
            text = endTimeValue.format(AgendaTimeFormatter),
            onClick = { showTimePickerFor.value = TimePickerTarget.END },
            selected = true,
        )
    }
}
