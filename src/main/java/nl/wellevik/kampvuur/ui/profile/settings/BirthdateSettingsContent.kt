/*
 * Shows the birthdate as a row that opens a native date picker, plus an age-sharing toggle,
 * reading and writing the MutableState holders supplied by the caller. Both the picker callback
 * and the toggle clear the birthdate error, so an old message disappears once the user edits.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import nl.wellevik.kampvuur.ui.profile.components.formatBirthdate

internal class BirthdateSettingsContent(
    private val context: android.content.Context,
    private val dayState: MutableState<Int?>,
    private val monthState: MutableState<Int?>,
    private val birthdateErrorState: MutableState<String?>,
    private val shareAgeState: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // The label shows a formatted date only when both day and month are set; if either is null
        // it falls back to "niet ingesteld".
        val dateLabel = monthState.value.let { m ->
            val d = dayState.value
            if (d != null && m != null) formatBirthdate(d, m) else "niet ingesteld"
        }
        val onPickDate = remember(context) {
            {
                showBirthdatePicker(context, monthState, dayState, birthdateErrorState)
            }
        }
        SettingsPushRow(
            label = "Datum",
            onClick = onPickDate,
            value = dateLabel,
        )
        SettingsRowDivider()
        val shareAge = shareAgeState.value
        val onToggleShareAge = remember {
            { enabled: Boolean ->
                shareAgeState.value = enabled
                birthdateErrorState.value = null
            }
        }
        SettingsToggleRow(
            label = "Deel mijn leeftijd",
            checked = shareAge,
            onCheckedChange = onToggleShareAge,
        )
    }

    private fun showBirthdatePicker(
        context: android.content.Context,
        monthState: MutableState<Int?>,
        dayState: MutableState<Int?>,
        birthdateErrorState: MutableState<String?>,
    ) {
        // Only day and month are stored, so the year is a fixed starting point; 2000 is a leap
        // year, so a stored 29 February opens unchanged.
        val initYear = 2000
        // DatePickerDialog months are zero-based
        val initMonth = (monthState.value ?: 1) - 1
        val initDay = dayState.value ?: 1
        DatePickerDialog(
            context,
            { _, year, month, day ->
                monthState.value = month + 1
                dayState.value = day
                birthdateErrorState.value = null
            },
            initYear,
            initMonth,
            initDay,
        ).show()
    }
}
