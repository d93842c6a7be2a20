/*
 * Shows every OvervloeiDuur entry as a tappable row in one settings group and marks the entry
 * equal to the current value of voorkeur.duur. A tap calls voorkeur.zet with that row's entry. The
 * new value then comes back through the collected state, and the check mark moves to the new row.
 * An explanatory text follows below the group.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.playback.overvloeien.OvervloeiDuur
import nl.wellevik.kampvuur.playback.overvloeien.OvervloeiVoorkeur
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

@Composable
fun OvervloeienScreen(
    voorkeur: OvervloeiVoorkeur,
    onBack: () -> Unit,
) {
    // Collected as Compose state, so each value emitted by duur recomposes the list and the
    // selection is worked out again.
    val huidig by voorkeur.duur.collectAsState()
    SubScreenScaffold(
        title = "Nummers laten overvloeien",
        onBack = onBack,
    ) {
        Column {
            SettingsGroup(null, modifier = Modifier.padding(16.dp)) {
                // The divider goes only before rows after the first, so n entries get n − 1
                // dividers.
                OvervloeiDuur.entries.forEachIndexed { index, duur ->
                    if (index > 0) SettingsRowDivider()
                    val geselecteerd = duur == huidig
                    // Remembered per voorkeur, so each row receives the same callback instance
                    // across recompositions until voorkeur itself changes.
                    KeuzeRij(duur, geselecteerd, remember(voorkeur) { voorkeur::zet })
                }
            }
            Text(
                text = "Zacht van het ene naar het volgende nummer: het einde zakt weg terwijl het " +
                    "volgende al begint. Geldt voor je eigen wachtrij, niet in een luisterkamer.",
                modifier = Modifier.padding(horizontal = 19.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun KeuzeRij(duur: OvervloeiDuur, geselecteerd: Boolean, onKiezen: (OvervloeiDuur) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = remember(duur, onKiezen) { { onKiezen(duur) } })
            .padding(horizontal = 13.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = duur.label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
        )
        // Only the selected row gets the icon. Its null contentDescription leaves it without an
        // accessibility label.
        if (geselecteerd) {
            Icon(
                Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
