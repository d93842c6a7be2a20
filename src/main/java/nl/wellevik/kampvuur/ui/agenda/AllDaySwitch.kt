/*
 * Wraps a Compose Switch in a lambda bound to a caller-owned all-day flag, so the flag's owner
 * sees each toggle.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import nl.wellevik.kampvuur.ui.theme.BackgroundDark

/**
 * The state is read inside the returned lambda, so it is tracked wherever the lambda is composed;
 * checked colors use BackgroundDark and the theme primary.
 */
@Composable
private fun allDaySwitch(
  allDay: MutableState<Boolean>,
): @Composable (() -> Unit) = {
    var allDayValue by allDay
    Switch(
        checked = allDayValue,
        onCheckedChange = { allDayValue = it },
        colors = SwitchDefaults.colors(
            checkedThumbColor = BackgroundDark,
            checkedTrackColor = MaterialTheme.colorScheme.primary,
        ),
    )
}
