/*
 * Shows a sub-screen where the member views and switches listening history, fetching its state
 * from MembersRepository on entry and again on each retry. Until data arrives the content is a
 * spinner or a retry message; afterwards a toggle writes the new value and the reply replaces the
 * shown state.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.ListeningHistoryDto
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

@Composable
fun ListeningHistoryScreen(membersRepository: MembersRepository, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    var data by remember { mutableStateOf<ListeningHistoryDto?>(null) }
    var loadFailed by remember { mutableStateOf(false) }
    var loadAttempt by remember { mutableStateOf(0) }
    // Keyed on loadAttempt, so the fetch runs once on entry and runs again only when the retry
    // button increments the counter; a failure keeps data null and sets loadFailed.
    LaunchedEffect(loadAttempt) { val res = membersRepository.getListeningHistory(); if (res is ApiResult.Success) data = res.value else loadFailed = true }
    SubScreenScaffold(title = "Luistergeschiedenis", onBack = onBack) {
        // Until the first successful load this shows only a spinner; a failed load shows a
        // message with a button to load again.
        val d = data ?: run {
            if (loadFailed) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(text = "Luistergeschiedenis kon niet worden geladen.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // Clearing loadFailed first brings back the spinner while the new attempt
                    // runs; for example, attempt 0 fails, and a click makes loadAttempt 1 and
                    // restarts the effect.
                    TextButton(onClick = { loadFailed = false; loadAttempt++ }) { Text("Opnieuw proberen") }
                }
            } else {
                CircularProgressIndicator(modifier = Modifier.padding(16.dp))
            }
            // Ends the content lambda early so the settings below are never drawn without data.
            return@SubScreenScaffold
        }
        Column(modifier = Modifier.padding(16.dp)) {
            // Success replaces data with the returned value, so the toggle shows the state the
            // server sends back; a failure leaves data, and so the toggle, unchanged.
            SettingsGroup { SettingsToggleRow("Luistergeschiedenis bijhouden", d.enabled, { v -> scope.launch { val res = membersRepository.setListeningHistory(v); when (res) { is ApiResult.Success -> data = res.value; is ApiResult.Failure -> {} } } }) }
            // Picks the effects of the change the toggle would make: gevolgenUitzetten while
            // enabled, gevolgenAanzetten otherwise; an empty list hides both the heading and the
            // bullets.
            val info = if (d.enabled) d.gevolgenUitzetten else d.gevolgenAanzetten
            if (info.isNotEmpty()) {
                Text(text = "Als je dit " + (if (d.enabled) "uitzet" else "weer aanzet") + ":", modifier = Modifier.padding(top = 16.dp, start = 3.dp, bottom = 4.dp), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                info.forEach { Text(text = "· $it", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 2.dp, start = 3.dp)) }
            }
        }
    }
}
