/*
 * Builds a pill for the optional end date: a null date is labeled "zelfde dag" and drawn selected,
 * and a tap sets the picker target to END.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import java.time.LocalDate

@Composable
private fun endDatePill(
  endDate: MutableState<LocalDate?>,
  showDatePickerFor: MutableState<DatePickerTarget?>,
): @Composable (() -> Unit) = {
    val endDateValue by endDate
    PillButton(
        text = endDateValue?.format(AgendaPillDateFormatter) ?: "zelfde dag",
        onClick = { showDatePickerFor.value = DatePickerTarget.END },
        selected = endDateValue == null,
    )
}
