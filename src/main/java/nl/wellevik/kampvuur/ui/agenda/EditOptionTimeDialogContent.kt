/*
 * Draws the body of a dialog for editing a date-poll option's time range: two pill buttons show
 * the current start and end times formatted with AgendaTimeFormatter, and a "Wis tijden" text
 * button calling onClear appears only when the option has its own time. Tapping a pill does not
 * open a picker itself. It writes START or END into the shared showTimePickerFor state, and
 * whatever observes that state chooses which picker to show and stores the picked time in
 * startTime or endTime.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import nl.wellevik.kampvuur.network.dto.DatePollOptionDto

internal class EditOptionTimeDialogContent(
    private val option: DatePollOptionDto,
    private val onClear: () -> Unit,
    private val startTime: androidx.compose.runtime.MutableState<java.time.LocalTime>,
    private val showTimePickerFor: androidx.compose.runtime.MutableState<OptionTimeTarget?>,
    private val endTime: androidx.compose.runtime.MutableState<java.time.LocalTime>,
) {
  @Composable
  public operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                PillButton(text = startTime.value.format(AgendaTimeFormatter), onClick = {
                    showTimePickerFor.value = OptionTimeTarget.START
                })
                // The end pill is passed selected = true, while the start pill passes no selected
                // argument, so the two pills can be styled differently whichever target is being
                // edited.
                PillButton(text = endTime.value.format(AgendaTimeFormatter),
                    selected = true, onClick = { showTimePickerFor.value = OptionTimeTarget.END })
            }
            if (option.hasOwnTime) {
                TextButton(onClick = onClear, modifier = Modifier.padding(top = 8.dp)) {
                    Text("Wis tijden")
                }
            }
        }
    }
}
