/*
 * Renders the pairing flow for a new device as a single screen driven by state: it collects
 * uiState from the view model and chooses what to show only from uiState.step. The view model owns
 * all progress, and the screen reads qrPayload, resterendeSeconden, bevestigingscode, bezig and
 * fout. User choices go back through onCodeBevestigd, onCodeWijktAf and start. Only the VERLOPEN
 * and FOUT branches call start here. The caller's callbacks handle leaving the screen: onBack
 * through the scaffold and onKlaar from the finished step.
 */
package nl.wellevik.kampvuur.ui.dm

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.ui.common.QrCodeImage
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

/**
 * Koppelt dit (nieuwe) apparaat: toont een QR-code om te scannen en laat daarna de
 * bevestigingscode controleren.
 */
@Composable
fun DmPairingNewDeviceScreen(viewModel: DmPairingNewDeviceViewModel, onKlaar: () -> Unit, onBack: () -> Unit) {
    // Every new value emitted by uiState recomposes the screen, so switching steps and updating
    // the countdown need no local state here.
    val uiState by viewModel.uiState.collectAsState()

    SubScreenScaffold(title = "Apparaat koppelen", onBack = onBack) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            when (uiState.step) {
                // The STARTEN step shows only a spinner and offers no action. The screen waits
                // until the view model moves step forward.
                DmPairingNewDeviceStep.STARTEN -> CircularProgressIndicator()
                DmPairingNewDeviceStep.WACHTEN -> {
                    Text(
                        text = "Scan deze QR op een apparaat dat al privéberichten heeft ingesteld",
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                    // The QR image appears only once qrPayload is non-null. Until then the
                    // instruction text and the countdown still show, with no code between them.
                    uiState.qrPayload?.let { payload ->
                        QrCodeImage(
                            payload = payload,
                            contentDescription = "QR-code om dit apparaat te koppelen",
                            modifier = Modifier.padding(vertical = 24.dp),
                            sizeDp = 220.dp,
                        )
                    }
                    // The seconds come straight from state, and this screen keeps no timer of its
                    // own. The number only changes when the view model publishes a new
                    // resterendeSeconden.
                    Text(
                        text = "Nog geldig: ${uiState.resterendeSeconden}s",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                DmPairingNewDeviceStep.BEVESTIGEN -> {
                    Text(
                        text = "Komt dit overeen met het andere apparaat?",
                        style = MaterialTheme.typography.titleMedium,
                        textAlign = TextAlign.Center,
                    )
                    // A null bevestigingscode shows as empty text instead of failing. The user
                    // then sees the question with nothing to compare.
                    Text(
                        text = uiState.bevestigingscode.orEmpty(),
                        style = MaterialTheme.typography.displaySmall.copy(fontFamily = FontFamily.Monospace),
                        modifier = Modifier.padding(vertical = 20.dp),
                    )
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Both the confirm and the reject buttons are disabled while bezig is
                        // true. Neither answer can reach the view model again until bezig returns
                        // to false.
                        Button(
                            onClick = viewModel::onCodeBevestigd,
                            enabled = !uiState.bezig,
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // While busy, a small spinner replaces the button label. The button
                            // keeps its full width, so the layout does not jump.
                            if (uiState.bezig) CircularProgressIndicator(modifier = Modifier.padding(2.dp))
                            else Text("Ja, komt overeen")
                        }
                        OutlinedButton(
                            onClick = viewModel::onCodeWijktAf,
                            enabled = !uiState.bezig,
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text("Nee, wijkt af")
                        }
                    }
                }
                DmPairingNewDeviceStep.KLAAR -> {
                    Text(
                        text = "Gekoppeld!",
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    Text(
                        text = "Dit apparaat kan nu privéberichten lezen en versturen.",
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(top = 8.dp, bottom = 20.dp),
                        textAlign = TextAlign.Center,
                    )
                    // Finishing only calls the caller's onKlaar and sends nothing to the view
                    // model. Any navigation away from this screen is up to the caller.
                    Button(onClick = onKlaar, modifier = Modifier.fillMaxWidth()) {
                        Text("Klaar")
                    }
                }
                DmPairingNewDeviceStep.VERLOPEN -> {
                    Text(
                        text = "De koppeling is verlopen",
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // This text is fixed and is not computed from resterendeSeconden. If the view
                    // model's time limit changes, this sentence must change with it.
                    Text(
                        text = "Twee minuten waren niet genoeg — probeer het gewoon opnieuw.",
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(top = 8.dp, bottom = 20.dp),
                        textAlign = TextAlign.Center,
                    )
                    // Restarting after expiry reuses start, the same entry point the error branch
                    // uses to retry.
                    Button(onClick = viewModel::start, modifier = Modifier.fillMaxWidth()) {
                        Text("Opnieuw beginnen")
                    }
                }
                DmPairingNewDeviceStep.FOUT -> {
                    // When fout is null, a generic message is shown so the error step never
                    // renders blank.
                    Text(
                        text = uiState.fout ?: "Er ging iets mis",
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(bottom = 20.dp),
                        textAlign = TextAlign.Center,
                    )
                    Button(onClick = viewModel::start, modifier = Modifier.fillMaxWidth()) {
                        Text("Opnieuw proberen")
                    }
                }
            }
        }
    }
}
