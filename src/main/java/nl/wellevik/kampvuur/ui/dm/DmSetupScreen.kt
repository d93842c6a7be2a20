/*
 * Drives the setup of encrypted private messages as a series of steps, each chosen solely from the
 * step field of DmSetupViewModel's collected uiState. DmSetupScreen picks one step composable, and
 * each step reads from the same DmSetupUiState and passes user actions to view-model methods; no
 * code here ever sets the step, so every transition happens inside the view model. A new user
 * moves from choosing to being shown a recovery code, then to retyping its last five characters
 * before confirmAndPublish. A device whose account already has a key gets the restore step
 * instead, offering QR pairing, recovery-code entry or starting over. Only whether a warning
 * dialog is open is kept locally.
 */
package nl.wellevik.kampvuur.ui.dm

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

@Composable
fun DmSetupScreen(viewModel: DmSetupViewModel, onStartPairing: () -> Unit, onBack: () -> Unit) {
    // collectAsState recomposes on every new state, so any change to step immediately swaps the
    // visible step.
    val state by viewModel.uiState.collectAsState()

    SubScreenScaffold(title = "Privéberichten", onBack = onBack) {
        when (state.step) {
            // KLAAR shows the same spinner as LADEN; this screen has no finished view of its own.
            DmSetupStep.LADEN, DmSetupStep.KLAAR -> LadenStap()
            DmSetupStep.KIEZEN -> KiezenStap(fout = state.fout, onNieuwAanmaken = viewModel::onStartAanmaken)
            DmSetupStep.AANMAKEN_TONEN -> AanmakenTonenStap(state, viewModel)
            DmSetupStep.AANMAKEN_BEVESTIGEN -> AanmakenBevestigenStap(state, viewModel)
            // onStartPairing is passed only to the restore step; no other step can start pairing.
            DmSetupStep.HERSTELLEN -> HerstellenStap(state, viewModel, onStartPairing)
        }
    }
}

@Composable
private fun LadenStap() {
    // Fills the available space and centres a single spinner.
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) { CircularProgressIndicator() }
}

@Composable
private fun KiezenStap(fout: String?, onNieuwAanmaken: () -> Unit) {
    // Receives only the error text and one callback rather than the whole state, so it redraws
    // from those two values alone.
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Versleutelde privéberichten", style = MaterialTheme.typography.headlineSmall)
        Text(
            "Alleen jij en degene met wie je praat kunnen een privébericht lezen — wij bewaren " +
                "het alleen, we kunnen het niet ontcijferen. Om te beginnen maakt dit apparaat een " +
                "sleutel voor je aan, en een herstelcode voor als je 'm ooit kwijtraakt.",
            style = MaterialTheme.typography.bodyMedium,
        )
        // Shows an error from an earlier attempt above the button, so the user can simply press it
        // again.
        if (fout != null) {
            Text(fout, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        Button(onClick = onNieuwAanmaken, modifier = Modifier.fillMaxWidth()) { Text("Sleutel aanmaken") }
    }
}

@Composable
private fun AanmakenTonenStap(state: DmSetupUiState, viewModel: DmSetupViewModel) {
    val context = LocalContext.current
    // Local to this composition, so the dialog closes whenever the flow leaves this step and
    // starts closed if it returns.
    var toonGeenCodeWaarschuwing by remember { mutableStateOf(false) }
    // While the view model has no code to display, this returns before drawing anything, warning
    // dialog included.
    val herstelcode = state.recoveryCodeDisplay ?: return

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Jouw herstelcode", style = MaterialTheme.typography.headlineSmall)
        Text(
            "Bewaar deze code ergens veilig — een wachtwoordmanager is ideaal. Zonder deze code " +
                "kan niemand, ook wij niet, je berichten terughalen als je al je apparaten kwijtraakt.",
            style = MaterialTheme.typography.bodyMedium,
        )

        Surface(modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surfaceVariant) {
            Text(herstelcode, modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
        }

        // Copies the exact displayed code, so what is pasted matches what the confirm step later
        // asks about.
        OutlinedButton(
            onClick = { copyToClipboard(context, herstelcode) },
            modifier = Modifier.fillMaxWidth(),
        ) { Icon(Icons.Default.ContentCopy, null); Text("Kopiëren") }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The tick lives in the view model rather than in local state, so it is kept as long
            // as that state is.
            Checkbox(
                checked = state.heeftCodeOpgeslagenAangevinkt,
                onCheckedChange = viewModel::onCodeOpgeslagenAangevinkt,
            )
            Text("Ik heb hem opgeslagen", style = MaterialTheme.typography.bodyMedium)
        }

        if (state.fout != null) {
            Text(state.fout, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }

        // Continuing is impossible until the box is ticked, which forces an explicit statement
        // that the code was saved.
        Button(
            onClick = viewModel::onGaNaarBevestigen,
            modifier = Modifier.fillMaxWidth(),
            enabled = state.heeftCodeOpgeslagenAangevinkt,
        ) { Text("Verder") }

        // Only opens the warning; nothing changes in the view model until the dialog's confirm
        // button is pressed.
        TextButton(onClick = { toonGeenCodeWaarschuwing = true }, modifier = Modifier.fillMaxWidth()) {
            Text("Geen herstelcode willen")
        }
    }

    // Drawn after the Column, so it sits over the step content while the flag is true.
    if (toonGeenCodeWaarschuwing) {
        AlertDialog(
            onDismissRequest = { toonGeenCodeWaarschuwing = false },
            title = { Text("Weet je het zeker?") },
            text = {
                Text(
                    "Zonder herstelcode kun je, als je al je apparaten kwijtraakt, nooit meer bij je eerdere " +
                        "privéberichten — niet via een andere apparaat, en ook niet via een moderator.",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    toonGeenCodeWaarschuwing = false
                    viewModel.onGeenHerstelcodeWillen()
                }) { Text("Toch verder zonder") }
            },
            dismissButton = {
                TextButton(onClick = { toonGeenCodeWaarschuwing = false }) { Text("Ik pak toch even een herstelcode") }
            },
        )
    }
}

@Composable
private fun AanmakenBevestigenStap(uiState: DmSetupUiState, model: DmSetupViewModel) {
    // Retyping a sample of the code checks that the user really kept it; whether the input matches
    // is decided in the view model, and this step only reflects bevestigingsfout.
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Even controleren", style = MaterialTheme.typography.headlineSmall)
        Text(
            "Typ de laatste vijf tekens van je herstelcode over, ter controle.",
            style = MaterialTheme.typography.bodyMedium,
        )
        OutlinedTextField(
            value = uiState.bevestigingsinvoer,
            onValueChange = model::onBevestigingsinvoerChange,
            label = { Text("Laatste vijf tekens") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            isError = uiState.bevestigingsfout,
        )
        // The mismatch message and the general fout are independent, so both can show at once.
        if (uiState.bevestigingsfout) {
            Text(
                "Dat klopt niet. Je hebt hem niet opgeslagen, of je hebt je vertypt — hier is-ie nog een keer.",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (uiState.fout != null) {
            Text(uiState.fout, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        // Disabled for blank input (for example "   ") and while bezig is true, which blocks a
        // second confirmAndPublish during a running one.
        Button(
            onClick = model::confirmAndPublish,
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState.bevestigingsinvoer.isNotBlank() && !uiState.bezig,
        ) {
            // The spinner replaces the label inside the button, so the button keeps its place
            // while work runs.
            if (uiState.bezig) {
                CircularProgressIndicator(modifier = Modifier.padding(2.dp))
            } else {
                Text("Bevestigen")
            }
        }
    }
}

@Composable
private fun HerstellenStap(uiState: DmSetupUiState, viewModel: DmSetupViewModel, onStartPairing: () -> Unit) {
    // Local flag for the start-over warning, reset whenever this step leaves the composition.
    var toonAllesKwijtWaarschuwing by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Dit apparaat koppelen", style = MaterialTheme.typography.headlineSmall)
        Text(
            "Er is al een sleutel voor je account, maar dit apparaat heeft 'm nog niet. " +
                "Koppel via QR vanaf een apparaat dat de sleutel al heeft, of vul je herstelcode in.",
            style = MaterialTheme.typography.bodyMedium,
        )
        // QR pairing is left entirely to the caller; the view model is not told that it started.
        Button(onClick = onStartPairing, modifier = Modifier.fillMaxWidth()) {
            Icon(Icons.Default.QrCode, null)
            Text("  Koppelen via QR van een ander apparaat")
        }
        Text("— of —", modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
        // Each keystroke goes through the view model, which owns herstelcodeInvoer; the field only
        // shows that value back.
        OutlinedTextField(
            value = uiState.herstelcodeInvoer,
            onValueChange = viewModel::onHerstelcodeInvoerChange,
            label = { Text("Herstelcode") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        if (uiState.fout != null) {
            Text(uiState.fout, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        // Same rule as the confirm step: needs non-blank input and no running operation, so a
        // restore cannot be sent twice.
        OutlinedButton(
            onClick = viewModel::onHerstellenBevestigen,
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState.herstelcodeInvoer.isNotBlank() && !uiState.bezig,
        ) {
            if (uiState.bezig) {
                CircularProgressIndicator(modifier = Modifier.padding(2.dp))
            } else {
                Text("Ontgrendelen met herstelcode")
            }
        }

        // The last way out, for when neither pairing nor a recovery code is possible; it only
        // opens the warning.
        TextButton(onClick = { toonAllesKwijtWaarschuwing = true }, modifier = Modifier.fillMaxWidth()) {
            Text("Ik ben mijn herstelcode en apparaat kwijt")
        }
    }

    if (toonAllesKwijtWaarschuwing) {
        AlertDialog(
            onDismissRequest = { toonAllesKwijtWaarschuwing = false },
            title = { Text("Opnieuw beginnen?") },
            text = {
                Text(
                    "Dit maakt een volledig nieuwe sleutel aan. Alle eerdere privéberichten worden " +
                        "permanent onleesbaar — voor jou, voor de andere deelnemer, en voor iedereen " +
                        "(ook wij kunnen dat niet terughalen). Wis daarna de app-gegevens van Kampvuur " +
                        "op dit apparaat zodat ze ook lokaal niet meer te lezen zijn.",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    toonAllesKwijtWaarschuwing = false
                    viewModel.onAllesKwijtOpnieuwBeginnen()
                }) { Text("Toch opnieuw beginnen") }
            },
            dismissButton = {
                TextButton(onClick = { toonAllesKwijtWaarschuwing = false }) { Text("Annuleren") }
            },
        )
    }
}

private fun copyToClipboard(context: Context, text: String) {
    // The system clipboard service is fetched from the given context and cast to ClipboardManager.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Sets the code as plain text with the label "Herstelcode", replacing whatever was on the
    // clipboard before.
    clipboard.setPrimaryClip(ClipData.newPlainText("Herstelcode", text))
}
