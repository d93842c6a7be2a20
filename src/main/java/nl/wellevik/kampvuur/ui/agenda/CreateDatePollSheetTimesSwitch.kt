/*
 * Binds a switch directly to timesEnabled, writing every toggle straight into that shared state,
 * with themed checked colors.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import nl.wellevik.kampvuur.ui.theme.backgroundDark

@Composable
private fun CreateDatePollSheetTimesSwitch(
    timesEnabled: MutableState<Boolean>,

    ) {
    val primary = MaterialTheme.colorScheme.primary

    Switch(
        checked = timesEnabled.value,
        onCheckedChange = { timesEnabled.value = it },
        colors = SwitchDefaults.colors(
            checkedThumbColor = backgroundDark,
            checkedTrackColor = primary,
        )
    )
}
