package nl.wellevik.kampvuur.ui.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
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

/**
 * Form for a new member; onConfirm receives (full name, nickname or null, role), and the dialog
 * never closes itself, so the caller decides when to dismiss.
 */
@Composable
private fun CreateMemberDialog(
    onDismiss: () -> Unit,
    onConfirm: (String, String?, String) -> Unit,
) {
    // State lives in remember, so the fields keep their text across recompositions but reset when
    // the dialog leaves composition.
    var fullName by remember { mutableStateOf("") }
    var nickname by remember { mutableStateOf("") }
    // Role defaults to "gast"; the two radio buttons only ever set "gast" or "lid", so onConfirm
    // always gets one of those.
    var role by remember { mutableStateOf("gast") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Nieuw lid aanmaken") },
        text = {
            Column {
                // Full name is passed untrimmed; the confirm button only checks that it is not
                // blank, so leading or trailing spaces reach onConfirm.
                OutlinedTextField(
                    value = fullName,
                    onValueChange = { fullName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Volledige naam") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = nickname,
                    onValueChange = { nickname = it },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    label = { Text("Bijnaam (optioneel)") },
                    singleLine = true,
                )
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 12.dp)) {
                    // Selection compares by string, so a role value other than these two would
                    // leave both buttons unselected.
                    RadioButton(selected = role == "gast", onClick = { role = "gast" })
                    Text("Gast", modifier = Modifier.padding(end = 16.dp))
                    RadioButton(selected = role == "lid", onClick = { role = "lid" })
                    Text("Lid")
                }
            }
        },
        confirmButton = {
            TextButton(
                // A blank second field is passed on as null.
                onClick = { onConfirm(fullName, nickname.takeIf { it.isNotBlank() }, role) },
                enabled = fullName.isNotBlank(),
            ) {
                Text("Aanmaken")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Annuleren")
            }
        },
    )
}
