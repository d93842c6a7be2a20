/*
 * Shows a Material 3 alert dialog that collects a channel name and two yes/no options, then hands
 * them to the caller. The three values live only as remembered Compose state inside the dialog, so
 * the caller sees nothing until confirmation. Confirming first calls the close callback and then
 * the create callback with the current values, while cancelling or dismissing only closes.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Dialoog om een nieuw kanaal aan te maken: naam + "met voice"-vlag (🔊) + "besloten"-vlag (🔒).
 * Sluit zichzelf via [onSluiten] en roept daarna [onAanmaken] met de ingevoerde waarden.
 * Aanmaken kan pas zodra de naam niet leeg is.
 */
@Suppress("FunctionNaming")
@Composable
fun ChannelAanmakenDialog(
    onAanmaken: (naam: String, metVoice: Boolean, besloten: Boolean) -> Unit,
    onSluiten: () -> Unit,
) {
    // The name starts empty, so the create button is disabled on open. A name of only spaces also
    // keeps it disabled, because the check is isNotBlank, and the name is passed on untrimmed.
    var naam by remember { mutableStateOf("") }
    // Voice is on by default and private is off. Because remember holds these values only while
    // the dialog stays composed, they reset each time it is shown again.
    var metVoice by remember { mutableStateOf(true) }
    var besloten by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onSluiten,
        title = { Text("Nieuw kanaal") },
        text = {
            Column {
                OutlinedTextField(
                    value = naam,
                    onValueChange = { naam = it },
                    placeholder = { Text("Naam") },
                    singleLine = true,
                )
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(
                        checked = metVoice,
                        onCheckedChange = { metVoice = it },
                    )
                    Text("Met voice (🔊)")
                }
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // Unlike the voice row, this row has no top padding, so it sits directly under
                    // the first.
                    Checkbox(
                        checked = besloten,
                        onCheckedChange = { besloten = it },
                    )
                    Text("Besloten (🔒)")
                }
                // The hint is composed only while besloten is true, so unticking the box removes
                // it at once.
                if (besloten) {
                    Text(
                        text = "Alleen leden zien dit kanaal staan; je voegt mensen zelf toe. " +
                            "Privé voor je medeleden — niet versleuteld: gebruik daarvoor een privébericht.",
                        modifier = Modifier.padding(start = 12.dp, top = 2.dp, bottom = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.5.sp,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                onSluiten()
                onAanmaken(naam, metVoice, besloten)
            }, enabled = naam.isNotBlank()) { Text("Aanmaken") }
        },
        dismissButton = {
            TextButton(onClick = onSluiten) { Text("Annuleren") }
        },
    )
}
