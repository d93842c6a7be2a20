/*
 * Shows a settings sub-screen with one radio row per GesprekkenSortering entry, marking the entry
 * that matches the store's current value. Tapping a row saves that entry's waarde through the
 * store in a coroutine and disables every row until the save returns. A failed save leaves a
 * message below the list. The marked row follows what the store's flow emits, not the tap itself.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.gesprekken.GesprekkenSorteringStore
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold
import nl.wellevik.kampvuur.ui.gesprekken.GesprekkenSortering
import nl.wellevik.kampvuur.ui.gesprekken.gesprekkenSortering

@Composable
internal fun GesprekkenSorteringScreen(
    store: GesprekkenSorteringStore,
    onBack: () -> Unit,
) {
    // Until the store emits, waarde is null, and that null is mapped by gesprekkenSortering like
    // any other value.
    val waarde by store.waarde.collectAsState(initial = null)
    val sortering = gesprekkenSortering(waarde)
    var fout by remember { mutableStateOf<String?>(null) }
    var bezig by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    SubScreenScaffold(title = "Volgorde van gesprekken", onBack = onBack) {
        Column {
            GesprekkenSortering.entries.forEach { optie ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(enabled = !bezig) {
                            // Because bezig disables the clickable on all rows, a second tap
                            // cannot start a parallel save before the first one finishes.
                            bezig = true
                            fout = null
                            // Save the chosen order; on failure show the server's detail or a fallback text.
                            scope.launch {
                                val result = store.zet(optie.waarde)
                                if (result is ApiResult.Failure) {
                                    fout = result.detail ?: "Kon de volgorde niet opslaan"
                                }
                                // This runs after success and after failure alike, so the rows are
                                // enabled again either way.
                                bezig = false
                            }
                        },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With onClick set to null, the Row's clickable handles the tap.
                    RadioButton(selected = optie == sortering, onClick = null)
                    Text(optie.titel)
                }
            }
            fout?.let { Text(it) }
        }
    }
}
