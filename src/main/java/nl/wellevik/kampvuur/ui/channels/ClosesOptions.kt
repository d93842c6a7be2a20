/*
 * Builds the content of a chooser for when something closes: one option clears the closing moment,
 * and the other hands off to a date picker. All state lives in caller-owned MutableState holders,
 * so each click writes straight into them and the caller recomposes.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.LocalDateTime

@Composable
private fun ClosesOptions(
    closesAt: MutableState<LocalDateTime?>,
    showCloseChooser: MutableState<Boolean>,
    pendingClosesDate: MutableState<LocalDate?>,
    showClosesDatePicker: MutableState<Boolean>,
): @Composable () -> Unit =
    {
        Column {
            Text(
                "Nooit",
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Null stands for never closing.
                            closesAt.value = null
                            showCloseChooser.value = false
                        }.padding(vertical = 12.dp),
            )
            Text(
                "Kies moment",
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable {
                            showCloseChooser.value = false
                            // Seeds the picker with the existing closing day, or with today when
                            // none is set.
                            pendingClosesDate.value =
                                closesAt.value?.toLocalDate()
                                    ?: LocalDate.now()
                            // The picker is opened only after the seed date is written in the same
                            // click.
                            showClosesDatePicker.value = true
                        }.padding(vertical = 12.dp),
            )
        }
    }
