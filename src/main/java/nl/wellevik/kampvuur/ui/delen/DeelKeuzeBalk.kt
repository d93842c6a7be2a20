/*
 * Shows a full-width bar naming the item being shared, with a cancel button that calls onAnnuleer;
 * the caller decides when it is shown.
 */
package nl.wellevik.kampvuur.ui.delen

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Balk boven de gesprekkenlijst zolang een gedeeld bestand op een gesprek wacht. */
@Composable
fun DeelKeuzeBalk(naam: String, onAnnuleer: () -> Unit) {
    Surface(color = MaterialTheme.colorScheme.secondaryContainer, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The name is set in typographic single quotes and cut to one line with an ellipsis.
            // weight(1f) gives the text the remaining width, so the cancel button keeps its room.
            Text(
                "\u2018$naam\u2019 delen \u2014 kies een gesprek",
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onAnnuleer) { Text("Annuleren") }
        }
    }
}
