/*
 * Renders the Wi-Fi network list from the view model's state and sends every user action back to
 * it as a callback, so the screen keeps no state of its own. The edit form and the QR dialog
 * appear while state.formulier or state.qrVoor is set, so the view model opens and closes them by
 * setting or clearing those fields. Each edit in the form copies the whole form and hands the copy
 * to onFormulierChanged. wifiQrPayload builds the text that the QR code encodes.
 */
package nl.wellevik.kampvuur.ui.wifi

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.wifi.WifiRegels
import nl.wellevik.kampvuur.network.dto.WifiNetworkDto
import nl.wellevik.kampvuur.ui.common.KampvuurChip
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.QrCodeImage
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

/** Instellingen → Wi-Fi-netwerken: lijst, eigen netwerken bewerken/verwijderen, QR tonen. */
@Composable
fun WifiNetwerkenScreen(vm: WifiNetwerkenViewModel, onBack: () -> Unit) {
    // collectAsState recomposes the screen on every new state the view model publishes.
    val state by vm.uiState.collectAsState()
    SubScreenScaffold(title = "Wi-Fi-netwerken", onBack = onBack) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = vm::onNieuw) {
                    Icon(Icons.Filled.Add, contentDescription = null)
                    Text("Netwerk toevoegen")
                }
            }
            // The error is copied into a local so the null checks in the when below can smart-cast
            // it.
            val fout = state.error
            // Order matters here. The spinner and the error screen appear only while the list is
            // empty, so a refresh keeps the old rows visible. If a refresh fails after five
            // networks were loaded, the error text shows above those five rows instead of
            // replacing them.
            when {
                state.isLoading && state.netwerken.isEmpty() ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                fout != null && state.netwerken.isEmpty() -> MascotErrorState(fout, onRetry = vm::ververs)
                state.netwerken.isEmpty() -> MascotEmptyState("Nog geen netwerken.")
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    if (fout != null) item { Text(fout, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
                    // Keying on id keeps each row's identity when networks are added, removed or
                    // reordered.
                    items(state.netwerken, key = { it.id }) { netwerk ->
                        WifiNetwerkRij(
                            netwerk = netwerk,
                            magBewerken = WifiRegels.magBewerken(netwerk, vm.currentMemberId),
                            onQr = { vm.onToonQr(netwerk) },
                            onBewerk = { vm.onBewerk(netwerk) },
                            onVerwijder = { vm.onVerwijder(netwerk) },
                        )
                    }
                }
            }
        }
    }
    // The form dialog stays up for as long as the view model keeps formulier set. Saving and
    // closing only call back into the view model.
    state.formulier?.let { formulier ->
        WifiFormulierDialog(formulier, vm::onFormulierChanged, vm::onOpslaan, vm::onFormulierGesloten)
    }
    // Dismissing the QR dialog calls onToonQr(null), which the view model uses to clear qrVoor.
    state.qrVoor?.let { netwerk -> WifiQrDialog(netwerk) { vm.onToonQr(null) } }
}

@Composable
private fun WifiNetwerkRij(
    netwerk: WifiNetworkDto,
    magBewerken: Boolean,
    onQr: () -> Unit,
    onBewerk: () -> Unit,
    onVerwijder: () -> Unit,
) {
    // Tapping anywhere on the row opens the QR code, the same as the QR button. Edit and delete
    // appear only when magBewerken allows it.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onQr).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all leftover width, so the icon buttons stay at the end of the
        // row.
        Column(Modifier.weight(1f)) {
            Text(netwerk.label, style = MaterialTheme.typography.titleMedium)
            Text("${netwerk.ssid} · ${WifiRegels.beveiligingLabel(netwerk.security)}", style = MaterialTheme.typography.bodySmall)
        }
        IconButton(onClick = onQr) { Icon(Icons.Filled.QrCode, contentDescription = "QR-code") }
        if (magBewerken) {
            IconButton(onClick = onBewerk) { Icon(Icons.Filled.Edit, contentDescription = "Bewerken") }
            IconButton(onClick = onVerwijder) { Icon(Icons.Filled.Delete, contentDescription = "Verwijderen") }
        }
    }
}

@Composable
private fun WifiFormulierDialog(
    formulier: WifiFormulier,
    onChange: (WifiFormulier) -> Unit,
    onOpslaan: () -> Unit,
    onSluit: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onSluit,
        title = { Text(if (formulier.bewerktId == null) "Nieuw netwerk" else "Netwerk bewerken") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // take() cuts pasted or typed text at the limit instead of rejecting it, and the
                // same rule applies to the SSID and password fields.
                OutlinedTextField(formulier.label, { onChange(formulier.copy(label = it.take(WifiRegels.MAX_LABEL))) }, label = { Text("Naam") }, singleLine = true)
                OutlinedTextField(formulier.ssid, { onChange(formulier.copy(ssid = it.take(WifiRegels.MAX_SSID))) }, label = { Text("Netwerknaam (SSID)") }, singleLine = true)
                // Choosing "nopass" only hides the password field. The copy changes security
                // alone, so a typed password stays in the form.
                if (formulier.security != "nopass") {
                    OutlinedTextField(formulier.wachtwoord, { onChange(formulier.copy(wachtwoord = it.take(WifiRegels.MAX_WACHTWOORD))) }, label = { Text("Wachtwoord") }, singleLine = true)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each entry in BEVEILIGINGEN gets one chip, and the selected chip is the one
                    // equal to formulier.security.
                    WifiRegels.BEVEILIGINGEN.forEach { b ->
                        KampvuurChip(label = b, selected = formulier.security == b, onClick = { onChange(formulier.copy(security = b)) })
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(formulier.hidden, { onChange(formulier.copy(hidden = it)) })
                    Text("Verborgen netwerk")
                }
                formulier.fout?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { TextButton(onClick = onOpslaan, enabled = !formulier.isOpslaan) { Text("Opslaan") } },
        dismissButton = { TextButton(onClick = onSluit) { Text("Annuleren") } },
    )
}

/** Dialoog met de QR-code waarmee een telefoon meteen op [network] verbindt. */
@Composable
fun WifiQrDialog(network: WifiNetworkDto, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(network.label) },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                QrCodeImage(payload = wifiQrPayload(network), contentDescription = "QR-code voor ${network.ssid}", sizeDp = 220.dp)
                Text("Netwerk: ${network.ssid}")
                // The password line appears only when the network has a non-empty password.
                network.password?.takeIf { it.isNotEmpty() }?.let { Text("Wachtwoord: $it") }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Sluiten") } },
    )
}

/** De standaard Wi-Fi-QR-tekst (`WIFI:T:…;S:…;P:…;;`), met `\ ; , : "` ge-escaped. */
internal fun wifiQrPayload(network: WifiNetworkDto): String {
    // Each of \ ; , : " gets a backslash in front, so an SSID such as Kamp;Vuur becomes Kamp\;Vuur
    // and the semicolon is not read as a field separator.
    fun esc(s: String) = s.replace(Regex("""([\\;,:"])"""), """\\$1""")
    // The P field is left out when the password is null or empty, or when security is "nopass".
    val wachtwoord = network.password?.takeIf { it.isNotEmpty() && network.security != "nopass" }
    return buildString {
        // The security value goes in unescaped; only the SSID and password are escaped.
        append("WIFI:T:").append(network.security).append(";S:").append(esc(network.ssid)).append(';')
        if (wachtwoord != null) append("P:").append(esc(wachtwoord)).append(';')
        if (network.hidden) append("H:true;")
        // The final ';' closes the record. For example, security WPA, SSID Tent, password a:b and
        // not hidden gives WIFI:T:WPA;S:Tent;P:a\:b;;
        append(';')
    }
}
