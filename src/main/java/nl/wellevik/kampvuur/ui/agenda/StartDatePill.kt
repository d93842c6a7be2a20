/*
 * Builds a pill showing the non-null start date via AgendaPillDateFormatter; a tap sets the picker
 * target to START, and no selected flag is passed.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import java.time.LocalDate

@Composable
private fun startDatePill(
  date: MutableState<LocalDate>,
  showDatePickerFor: MutableState<DatePickerTarget?>,
): @Composable (() -> Unit) = {
    val dateValue by date
    PillButton(
        text = dateValue.format(AgendaPillDateFormatter),
        onClick = { showDatePickerFor.value = DatePickerTarget.START },
    )
}
