package nl.wellevik.kampvuur.ui.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.network.dto.LocationMode
import nl.wellevik.kampvuur.ui.common.KampvuurChip

/** Kopregel van de kaart: de titel en de eigen deelstand, met een keuzemenu om die te wijzigen. */
@Composable
fun LocationTitleBar(vm: LocationViewModel) {
    // Collecting the state makes this bar recompose on every uiState change.
    val state by vm.uiState.collectAsState()
    val enabler = rememberSharingEnabler(vm)
    // Kept with remember, so the menu's open state survives recomposition but resets on a
    // configuration change.
    var menuOpen by remember { mutableStateOf(false) }
    val status = state.myStatus
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(R.string.kaart_titel), style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
        // Claiming this device is offered only while sharing is on and the status says another
        // device is sharing.
        if (status.enabled && !status.isThisDevice) {
            TextButton(onClick = vm::onClaimDevice) { Text(stringResource(R.string.kaart_dit_apparaat)) }
        }
        Column {
            // Blocked takes priority: if canViewMap is false, the pill reads blocked even when
            // mode is ALWAYS.
            val pil = when {
                !status.canViewMap -> R.string.kaart_pil_geblokkeerd
                status.mode == LocationMode.ALWAYS -> R.string.kaart_pil_altijd
                else -> R.string.kaart_pil_niet
            }
            // The chip still shows as selected for ALWAYS while blocked, because selection looks
            // only at mode.
            KampvuurChip(stringResource(pil), selected = status.mode == LocationMode.ALWAYS, onClick = { menuOpen = true })
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                Text(stringResource(R.string.kaart_stand_titel), Modifier.padding(horizontal = 12.dp), style = MaterialTheme.typography.labelLarge)
                // The menu offers only ALWAYS and NEVER, in that order; each pick closes the menu
                // before the enabler handles the request.
                listOf(
                    Triple(LocationMode.ALWAYS, R.string.kaart_stand_altijd_titel, R.string.kaart_stand_altijd_uitleg),
                    Triple(LocationMode.NEVER, R.string.kaart_stand_nooit_titel, R.string.kaart_stand_nooit_uitleg),
                ).forEach { (mode, titel, uitleg) ->
                    DropdownMenuItem(
                        text = {
                            Column {
                                Text(stringResource(titel))
                                Text(stringResource(uitleg), style = MaterialTheme.typography.bodySmall)
                            }
                        },
                        onClick = {
                            menuOpen = false
                            enabler.request(mode)
                        },
                    )
                }
            }
        }
    }
    // Sheets is composed on every pass, so any explanation sheet the enabler holds appears
    // alongside this bar.
    enabler.Sheets()
}

/**
 * Bouwt de [SharingEnabler] van dit scherm: toestemmingen worden bij elk verzoek vers gelezen,
 * de systeemdialogen lopen via activity-result-launchers.
 */
@Composable
internal fun rememberSharingEnabler(vm: LocationViewModel): SharingEnabler {
    val context = LocalContext.current
    // A one-slot array lets the launcher callback reach the enabler, which is built later. The
    // slot is null until the remember below has run.
    val enablerRef = remember { arrayOfNulls<SharingEnabler>(1) }
    // Counts as granted if fine or coarse is granted. A result that arrives while the slot is
    // still null is dropped.
    val voorgrond = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { uitkomst ->
        enablerRef[0]?.onForegroundResult(uitkomst.values.any { it })
    }
    // The result is ignored. checkBackground reads the permission again on the next request.
    val achtergrond = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Keyed on vm only, so the context and launchers from the first composition with this vm stay
    // in use until vm changes.
    return remember(vm) {
        // Below Android 10 (Q) there is no separate background permission. checkBackground reports
        // it as granted, and launchBackground does nothing.
        SharingEnabler(
            onSetMode = vm::onSetMode,
            checkForeground = { heeftToestemming(context, Manifest.permission.ACCESS_FINE_LOCATION) || heeftToestemming(context, Manifest.permission.ACCESS_COARSE_LOCATION) },
            checkBackground = {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || heeftToestemming(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            },
            launchForeground = { voorgrond.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) },
            launchBackground = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) achtergrond.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            },
        ).also { enablerRef[0] = it }
    }
}

/**
 * True only for PERMISSION_GRANTED; a denied permission returns false.
 */
private fun heeftToestemming(context: Context, permissie: String): Boolean =
    ContextCompat.checkSelfPermission(context, permissie) == PackageManager.PERMISSION_GRANTED

/** Vorm van de uitleg-sheets. */
internal val sheetShape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)

/** Scrim achter de uitleg-sheets. */
internal val sheetScrimColor = Color.Black.copy(alpha = 0.5f)

/** Uitleg vóór de systeemvraag om locatietoegang. */
@Composable
internal fun LocationPermissionExplanation(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    UitlegSheet(
        titel = stringResource(R.string.kaart_stand_titel),
        uitleg = stringResource(R.string.kaart_permissie_uitleg),
        bevestig = stringResource(R.string.kaart_permissie_delen),
        afwijzen = stringResource(R.string.kaart_permissie_niet_nu),
        onDismiss = onDismiss,
        onConfirm = onConfirm,
    )
}

/** Uitleg vóór de vraag om achtergrondlocatie ("Altijd toestaan"). */
@Composable
internal fun BackgroundLocationExplanation(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    UitlegSheet(
        titel = stringResource(R.string.kaart_achtergrond_titel),
        uitleg = stringResource(R.string.kaart_achtergrond_uitleg),
        bevestig = stringResource(R.string.kaart_achtergrond_toestaan),
        afwijzen = stringResource(R.string.kaart_achtergrond_niet_nu),
        onDismiss = onDismiss,
        onConfirm = onConfirm,
    )
}

@Composable
private fun UitlegSheet(titel: String, uitleg: String, bevestig: String, afwijzen: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(titel, style = MaterialTheme.typography.titleLarge)
        Text(uitleg)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // With End arrangement the Row keeps declaration order, so dismiss sits to the left of
            // confirm.
            TextButton(onClick = onDismiss) { Text(afwijzen) }
            Button(onClick = onConfirm) { Text(bevestig) }
        }
    }
}
