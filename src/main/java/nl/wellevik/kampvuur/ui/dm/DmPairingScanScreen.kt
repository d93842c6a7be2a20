/*
 * Compose screen for the device that scans the pairing QR, driven entirely by the view model's
 * uiState. Tapping the scan button checks camera permission and either opens the ZXing scanner
 * directly or requests permission first, launching the scanner only when it is granted. The
 * scanner's result is passed to the view model, which moves the step forward. Each step renders
 * its own block, and the buttons hand control back to the view model or to the caller's onKlaar
 * and onBack callbacks.
 */
package nl.wellevik.kampvuur.ui.dm

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

/**
 * Scherm op apparaat A om het nieuwe apparaat (B) te koppelen door de QR te scannen
 * die apparaat B laat zien.
 */
@Composable
fun DmPairingScanScreen(viewModel: DmPairingScanViewModel, onKlaar: () -> Unit, onBack: () -> Unit) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // The options are built once and kept across recompositions: QR codes only, no beep, and
    // rotation left free. Both launchers reuse this same instance.
    val scanOpties = remember {
        ScanOptions()
            .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            .setPrompt("Scan de QR op het nieuwe apparaat")
            .setBeepEnabled(false)
            .setOrientationLocked(false)
    }
    // The scanner returns null contents when the user leaves it without reading a code. That case
    // goes to onScanGeannuleerd instead of passing an empty string to onQrGescand.
    val scanLauncher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult> =
        rememberLauncherForActivityResult(ScanContract()) { resultaat ->
            val inhoud = resultaat.contents
            if (inhoud != null) viewModel.onQrGescand(inhoud) else viewModel.onScanGeannuleerd()
        }

    // After the permission dialog, a grant opens the scanner straight away. A denial does nothing,
    // so the screen stays on its current step.
    val permissieLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { toestaan -> if (toestaan) scanLauncher.launch(scanOpties) }

    // The permission is checked on every tap rather than once, because it can be granted or
    // revoked while this screen is alive.
    fun startScan() {
        val heeftPermissie = ContextCompat.checkSelfPermission(
            context, Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED
        if (heeftPermissie) scanLauncher.launch(scanOpties) else permissieLauncher.launch(Manifest.permission.CAMERA)
    }

    SubScreenScaffold(title = "Apparaat koppelen", onBack = onBack) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            when (uiState.step) {
                DmPairingScanStep.SCANNEN -> {
                    Text(
                        text = "Open dit scherm op het apparaat dat al privéberichten heeft " +
                            "ingesteld, en scan de QR die het nieuwe apparaat laat zien.",
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(bottom = 24.dp),
                    )
                    Button(onClick = ::startScan, modifier = Modifier.fillMaxWidth()) {
                        Text("Scan QR-code")
                    }
                }

                // While sending, only a spinner is shown and there are no buttons, so a second
                // scan cannot start until the view model leaves this step.
                DmPairingScanStep.VERSTUREN -> {
                    CircularProgressIndicator()
                }

                DmPairingScanStep.GETOOND -> {
                    Text(
                        text = "Vergelijk deze code met je andere apparaat",
                        style = MaterialTheme.typography.titleMedium,
                        textAlign = TextAlign.Center,
                    )
                    // A null code shows as empty text. The monospace font keeps the characters
                    // evenly spaced, which makes them easier to compare with the other device.
                    Text(
                        text = uiState.bevestigingscode ?: "",
                        style = MaterialTheme.typography.displaySmall.copy(fontFamily = FontFamily.Monospace),
                        modifier = Modifier.padding(vertical = 20.dp),
                    )
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // A match is confirmed by calling onKlaar directly, without telling the
                        // view model. A mismatch goes through onCodeWijktAf instead.
                        Button(onClick = onKlaar, modifier = Modifier.fillMaxWidth()) {
                            Text("Code komt overeen")
                        }
                        OutlinedButton(onClick = viewModel::onCodeWijktAf, modifier = Modifier.fillMaxWidth()) {
                            Text("Code komt niet overeen")
                        }
                    }
                }

                DmPairingScanStep.FOUT -> {
                    // When fout is null, a generic message is shown instead.
                    Text(
                        text = uiState.fout ?: "Er ging iets mis",
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(bottom = 20.dp),
                    )
                    // Retrying does not open the camera. It only asks the view model to reset, and
                    // the user then scans again from the SCANNEN step.
                    Button(onClick = viewModel::onOpnieuwScannen, modifier = Modifier.fillMaxWidth()) {
                        Text("Opnieuw proberen")
                    }
                }
            }
        }
    }
}
