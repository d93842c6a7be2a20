/*
 * Shows a channel's member list in a modal bottom sheet and routes the risky actions through
 * confirmation dialogs. Three local state values decide which dialog is open: a flag for leaving,
 * a member id for removal, and a flag for the add list. The sheet content only sets these values.
 * Each confirm button clears its own state before it calls the matching parent callback. The add
 * dialog lists only group members who are not yet channel members.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.network.dto.MemberOut

/**
 * Bottom-sheet met de ledenlijst van een kanaal, plus de dialogen om te
 * stoppen met het kanaal, een lid te verwijderen en leden toe te voegen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChannelLedenSheet(
    uiState: ChannelDetailUiState,
    alleGroepsleden: List<MemberOut>,
    meedoen: Boolean,
    onMeedoen: () -> Unit,
    onStoppen: () -> Unit,
    onToevoegen: (memberId: Int) -> Unit,
    onVerwijderen: (memberId: Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // Skipping the partially expanded state makes the sheet open at full height, with no
    // half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var bevestigStoppen by remember { mutableStateOf(false) }
    var toonToevoegen by remember { mutableStateOf(false) }
    // A single nullable id both opens the removal dialog and names its target, and null means no
    // dialog is shown.
    var teVerwijderen by remember { mutableStateOf<Int?>(null) }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        // Only onMeedoen goes straight to the parent, while leaving, removing and adding each open
        // a local dialog first.
        ChannelLedenSheetContent(
            uiState = uiState,
            meedoen = meedoen,
            onMeedoen = onMeedoen,
            onVerwijderen = { teVerwijderen = it },
            onToevoegen = { toonToevoegen = true },
            onStoppen = { bevestigStoppen = true },
        )
    }

    // Resetting the flag before onStoppen closes the dialog in the same click, and the body text
    // changes when uiState.channelBesloten is true.
    if (bevestigStoppen) {
        AlertDialog(
            onDismissRequest = { bevestigStoppen = false },
            confirmButton = {
                TextButton(onClick = { bevestigStoppen = false; onStoppen() }) {
                    Text(
                        "Stoppen met dit kanaal",
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { bevestigStoppen = false }) { Text("Annuleren") }
            },
            title = { Text("Stoppen met dit kanaal?") },
            text = {
                Text(
                    if (uiState.channelBesloten)
                        "Je krijgt hier geen teller en geen @all-meldingen meer van. " +
                            "Dit kanaal is besloten, dus terugkomen kan alleen als " +
                            "iemand je opnieuw toevoegt."
                    else
                        "Je krijgt hier geen teller en geen @all-meldingen meer van. " +
                            "Meelezen kan gewoon, en meedoen kan altijd weer.",
                )
            },
        )
    }

    // The name is looked up in the current uiState.leden, so an id that is no longer there falls
    // back to "Dit lid".
    teVerwijderen?.let { id ->
        val naam = uiState.leden.firstOrNull { it.memberId == id }?.name ?: "Dit lid"
        AlertDialog(
            onDismissRequest = { teVerwijderen = null },
            confirmButton = {
                TextButton(onClick = { teVerwijderen = null; onVerwijderen(id) }) {
                    Text("Verwijderen", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { teVerwijderen = null }) { Text("Annuleren") }
            },
            title = { Text("$naam verwijderen?") },
            text = {
                Text(
                    "$naam ziet dit kanaal daarna niet meer staan en kan er " +
                        "niet uit zichzelf terugkomen.",
                )
            },
        )
    }

    if (toonToevoegen) {
        // The set is rebuilt only when uiState.leden changes and gives fast lookups for the filter
        // below. For example, channel ids {1, 2} and group ids 1, 2 and 3 give the candidate list
        // [3].
        val ledenIds = remember(uiState.leden) { uiState.leden.map { it.memberId }.toHashSet() }
        val kandidaten = remember(alleGroepsleden, ledenIds) {
            alleGroepsleden.filter { it.id !in ledenIds }
        }
        AlertDialog(
            onDismissRequest = { toonToevoegen = false },
            confirmButton = { TextButton(onClick = { toonToevoegen = false }) { Text("Klaar") } },
            title = { Text("Lid toevoegen") },
            text = {
                if (kandidaten.isEmpty()) {
                    // This appears when every group member is already in uiState.leden.
                    Text("Iedereen doet al mee.")
                } else {
                    // Capping the height at 320dp keeps a long candidate list scrolling inside the
                    // dialog.
                    LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                        // Keying rows by member id keeps each row's identity stable when the
                        // candidate list shrinks after members are added.
                        items(kandidaten, key = { it.id }) { m ->
                            ChannelLedenSheetKandidaat(
                                member = m,
                                onToevoegen = onToevoegen,
                                dismiss = { toonToevoegen = false },
                            )
                        }
                    }
                }
            },
        )
    }
}
