/*
 * Asks which existing vote to trade in when the vote budget is full. Each wish in the server
 * error's ruilbaar list is a tappable row, and tapping it passes that wish's id to onKiesRuil. The
 * dialog holds no state, and closing it after a choice is left to the caller. The confirm slot is
 * empty, so picking a row or cancelling are the only ways to act on it.
 */
package nl.wellevik.kampvuur.ui.wensen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.network.dto.WensStemFoutDto

/**
 * "Stemtegoed vol": welke stem ruil je in voor [wensTitel]? Elke ruilbare wens uit [fout] is een
 * keuze; kiezen geeft het id door aan [onKiesRuil].
 */
@Composable
fun WensenRuilDialog(fout: WensStemFoutDto, wensTitel: String, onKiesRuil: (Int) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Stemtegoed vol") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(fout.melding)
                Text("Welke stem ruil je in voor \u201C$wensTitel\u201D?", style = MaterialTheme.typography.bodySmall)
                // When ruilbaar is empty, only the message and the question show, and Annuleren is
                // the only way forward.
                fout.ruilbaar.forEach { wens ->
                    Column(Modifier.fillMaxWidth().clickable { onKiesRuil(wens.id) }.padding(vertical = 6.dp)) {
                        Text(wens.titel, style = MaterialTheme.typography.bodyLarge)
                        // The onderdeel line is drawn only when the wish has one, so rows can
                        // differ in height.
                        wens.onderdeel?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Annuleren") } },
    )
}
