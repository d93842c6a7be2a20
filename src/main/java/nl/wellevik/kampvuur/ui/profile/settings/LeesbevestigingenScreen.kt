/*
 * Renders a settings page with one toggle for sharing read receipts, driven by the stand the store
 * exposes, plus explanatory text, an error line and a confirm dialog for switching off. The toggle
 * is checked only when the stand is DEELT, and it is disabled while the stand is null or a save is
 * running. Turning on saves at once, while turning off first raises a flag that shows the dialog,
 * whose confirm button calls the same save routine with false. A separate function maps a stand to
 * a short summary label.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.keuzes.LeesbevestigingStand
import nl.wellevik.kampvuur.data.keuzes.LeesbevestigingStore
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

/**
 * De leesbevestiging-keuzepagina: één toggle om je leesbevestigingen te delen, met uitleg eronder.
 * De toggle volgt alleen de stand uit de store; er wordt niet vooraf omgezet.
 */
@Composable
fun LeesbevestigingenScreen(store: LeesbevestigingStore, onBack: () -> Unit) {
    // The checked state changes only when the store publishes a new stand after a save, and a null
    // stand keeps the toggle disabled.
    val stand by store.stand.collectAsState()
    // Disables the toggle while a save is in flight, so taps cannot start a second overlapping
    // store call.
    var bezig by remember { mutableStateOf(false) }
    var fout by remember { mutableStateOf<String?>(null) }
    var bevestigUit by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    /** Slaat de keuze op via de store; bij een fout wordt de melding getoond. */
    fun zet(aan: Boolean) {
        // Clearing fout first hides any earlier error, so a shown message always belongs to the
        // latest attempt.
        fout = null; bezig = true
        scope.launch {
            // Only a Failure result is acted on; any other result just ends the busy state and
            // leaves the toggle to follow the stand.
            val r = store.zet(aan)
            // Falls back to a fixed message when the failure carries no detail.
            if (r is ApiResult.Failure) fout = r.detail ?: "Kon je keuze niet opslaan"
            // Reached after every awaited result, failure included, so the toggle is re-enabled
            // either way.
            bezig = false
        }
    }

    SubScreenScaffold("Leesbevestigingen", onBack) {
        Column(Modifier.padding(vertical = 8.dp)) {
            // Checked only for DEELT, so DEELT_NIET and NIET_GEKOZEN both show as off.
            SettingsToggleRow(
                "Deel mijn leesbevestigingen",
                stand == LeesbevestigingStand.DEELT,
                // Aanzetten gaat direct; uitzetten eerst via een bevestigdialoog.
                { aan -> if (aan) zet(true) else bevestigUit = true },
                enabled = stand != null && !bezig,
            )
            Column(Modifier.padding(horizontal = 16.dp)) {
                Text(
                    "Deel je ze, dan ziet de afzender van een bericht dat jij het gelezen hebt, en wanneer. Jij ziet dat dan ook bij je eigen berichten, van iedereen die ze deelt.",
                    modifier = Modifier.padding(top = 4.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    "Deel je ze niet, dan wordt er niets van je bijgehouden, en zie je ook niet wie jouw berichten gelezen heeft. Net als bij WhatsApp werkt het twee kanten op.",
                    modifier = Modifier.padding(top = 8.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // This note appears only for NIET_GEKOZEN, not for DEELT_NIET or a null stand.
                if (stand == LeesbevestigingStand.NIET_GEKOZEN) {
                    Text(
                        "Je hebt hier nog niet voor gekozen. Tot je dat doet, wordt er niets van je bijgehouden.",
                        modifier = Modifier.padding(top = 8.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Shown only while fout is non-null; the next call to zet clears it.
                fout?.let { Text(it, modifier = Modifier.padding(top = 12.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }
            }
        }
    }

    // Bevestigdialoog voor het uitzetten.
    if (bevestigUit) {
        // Dismissing or choosing "Hou aan" only clears the flag and leaves the stand untouched;
        // confirming clears the flag before saving, so the dialog closes while the save runs.
        AlertDialog(
            onDismissRequest = { bevestigUit = false },
            confirmButton = { TextButton(onClick = { bevestigUit = false; zet(false) }) { Text("Intrekken") } },
            dismissButton = { TextButton(onClick = { bevestigUit = false }) { Text("Hou aan") } },
            title = { Text("Leesbevestigingen niet meer delen?") },
            text = {
                Text(
                    "Intrekken wil je bewust bevestigen. Er wordt dan niets meer van je bijgehouden, en je ziet niet meer wie jouw berichten gelezen heeft. " +
                        "Je bestaande eigen leesbevestigingen worden gewist. Achteraf weer aanzetten kan wel, maar je ziet oudere en deze nieuwe niet terug.",
                )
            },
        )
    }
}

/** Korte samenvatting van de stand; null als er geen stand is. */
fun leesbevestigingSamenvatting(stand: LeesbevestigingStand?): String? = stand?.let {
    // The when covers all three stands; for example DEELT_NIET gives "uit", and a null stand skips
    // let and yields null.
    when (it) {
        LeesbevestigingStand.DEELT -> "aan"
        LeesbevestigingStand.DEELT_NIET -> "uit"
        LeesbevestigingStand.NIET_GEKOZEN -> "nog niet gekozen"
    }
}
