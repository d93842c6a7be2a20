/*
 * Renders the activity feed from the view model's uiState, choosing between a full-screen loading
 * hint, a full-screen error and the list. The list starts with a header row holding the counter
 * switch and any error. The events follow, each with its relative time, and then a button to load
 * older events. User actions only call the view model (retry, toggleCounter, loadMore), and taps
 * inside a line go out through onMemberClick and onTargetClick.
 */
package nl.wellevik.kampvuur.ui.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.activity.ActivityTarget
import nl.wellevik.kampvuur.data.util.formatRelativeTime
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/** De feed van "Wat er gebeurd is", met de schakelaar voor de teller op Activiteit. */
@Composable
fun ActivityScreen(
    viewModel: ActivityViewModel,
    onMemberClick: (Int, String) -> Unit,
    onTargetClick: (ActivityTarget) -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    val extra = LocalKampvuurExtraColors.current
    when {
        // The loading hint replaces the list only while there are no events, so a reload with
        // events already present keeps the list on screen. When loading and an error coincide with
        // an empty list, this branch wins because it is checked first.
        state.isLoading && state.events.isEmpty() ->
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { MascotLoadingHint() }
        // A full-screen error only appears when there are no events to show; with events, the same
        // error is shown inline in the header instead.
        state.error != null && state.events.isEmpty() ->
            MascotErrorState(message = state.error.orEmpty(), onRetry = viewModel::retry, modifier = Modifier.fillMaxSize())
        else -> LazyColumn(Modifier.fillMaxSize()) {
            item {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Teller op Activiteit", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    // The new checked value is ignored: toggleCounter flips the setting, and the
                    // switch follows counterEnabled once the state changes.
                    Switch(checked = state.counterEnabled, onCheckedChange = { viewModel.toggleCounter() })
                }
                state.error?.let {
                    Text(it, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error)
                }
            }
            // The empty state sits below the header item, so the counter switch stays reachable on
            // an empty feed.
            if (state.events.isEmpty()) {
                item { MascotEmptyState(message = "Nog niets gebeurd.") }
            }
            // Keying rows by event id keeps each row's identity stable when loadMore brings in
            // older events.
            items(state.events, key = { it.id }) { event ->
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                    ActivityLineText(event, onMemberClick, onTargetClick, style = MaterialTheme.typography.bodyMedium)
                    Text(
                        formatRelativeTime(event.occurredAt),
                        style = MaterialTheme.typography.labelSmall,
                        color = extra.dimmedText,
                    )
                }
            }
            // The load-more button appears only under a non-empty list, and its bottom padding
            // comes from vuurknopRuimte().
            if (state.events.isNotEmpty()) {
                item {
                    Row(
                        Modifier.fillMaxWidth().padding(bottom = vuurknopRuimte()),
                        horizontalArrangement = Arrangement.Center,
                    ) { TextButton(onClick = viewModel::loadMore) { Text("Oudere activiteit") } }
                }
            }
        }
    }
}
