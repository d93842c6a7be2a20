/*
 * Shows the default start and end times as two pills side by side; tapping one writes which
 * boundary was tapped into showTimePickerFor, so whatever observes that state can open a picker
 * for it.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import java.time.LocalTime

@Composable
private fun CreateDatePollSheetTimePills(
    defaultStartTime: MutableState<LocalTime>,
    showTimePickerFor: MutableState<TimeBoundary?>,
    defaultEndTime: MutableState<LocalTime>,

    ) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        PillButton(
            text = defaultStartTime.value.format(AgendaTimeFormatter),
            onClick = { showTimePickerFor.value = TimeBoundary.START },
        )
        PillButton(
            text = defaultEndTime.value.format(AgendaTimeFormatter),
            onClick = { showTimePickerFor.value = TimeBoundary.END },
            selected = true
        )
    }
}
