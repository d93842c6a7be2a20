/*
 * Shows the first-time Haard explanation as an AlertDialog that keeps no state.
 */
package nl.wellevik.kampvuur.ui.navigatie.onderdelen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Eenmalige uitleg bij de eerste keer dat de haard opengaat. */
@Composable
fun HaardUitleg(onSluiten: () -> Unit) {
    // Both a dismiss outside the dialog and "Begrepen" call onSluiten. The dialog stays until the
    // caller stops composing it, so the caller must also record that it was shown.
    AlertDialog(
        onDismissRequest = onSluiten,
        title = { Text("Dit is de haard") },
        text = {
            Column {
                Text("Hier staat alles van Kampvuur als tegels. Zoek bovenin naar kanalen, mensen en functies.")
                Text(
                    "Via \"Aanpassen\" kies je zelf de vier knoppen in je balk. Lang op de vuurknop drukken opent de haard altijd meteen.",
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        },
        confirmButton = { TextButton(onClick = onSluiten) { Text("Begrepen") } },
    )
}
