package nl.wellevik.kampvuur.ui.appversie

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import nl.wellevik.kampvuur.data.appversie.AppVersieUitkomst

// =======================================================================
// UpdateDialog — het Compose-dialoog voor een app-versiemelding
// =======================================================================

private const val GEEN_STORE_URL_UITLEG =
    "Er staat geen downloadadres bij deze melding. Vraag de nieuwe versie op bij de beheerder."

/**
 * Het melding-dialoog voor [venster]. Een verplichte melding is niet te sluiten
 * via de terugknop of een klik naast het dialoog; een niet-verplichte melding wel
 * (dat telt als "Later").
 *
 * Met een `storeUrl` biedt het dialoog "Bijwerken", bij een niet-verplichte
 * melding daarnaast "Later". Zonder `storeUrl` toont het een uitleg
 * (zie [GEEN_STORE_URL_UITLEG]) en bij een niet-verplichte melding alleen "Later".
 *
 * @param onLater wordt aangeroepen als een niet-verplichte melding wordt weggeklikt.
 * @param onBijwerken ontvangt de `storeUrl` van de melding.
 */
@Composable
fun UpdateDialog(venster: AppVersieUitkomst.Venster, onLater: () -> Unit, onBijwerken: (storeUrl: String) -> Unit) {
    // Drives every branch below: back press, outside tap and which buttons appear.
    val verplicht = venster.verplicht
    // Een verplichte melding is echt modaal: de terug-beweging wordt opgevangen
    // en doet niets.
    BackHandler(enabled = verplicht) {}

    // Copied into a local val so the null checks below smart-cast it to String; a property read
    // from another module cannot be smart-cast.
    val storeUrl = venster.storeUrl
    AlertDialog(
        // Alleen een niet-verplichte melding telt wegklikken als "Later".
        onDismissRequest = {
            if (!verplicht) onLater()
        },
        title = { Text(venster.titel) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                Text(venster.tekst, style = MaterialTheme.typography.bodyMedium)
                // Without a storeUrl there is nothing to open, so the text says where the new
                // version can be obtained instead.
                if (storeUrl == null) {
                    Text(
                        GEEN_STORE_URL_UITLEG,
                        modifier = Modifier.padding(top = 12.dp),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        },
        // Met storeUrl: "Bijwerken"; zonder storeUrl en niet verplicht: "Later";
        // verplicht zonder storeUrl: geen knop.
        confirmButton = {
            if (storeUrl != null) {
                // Inside this lambda storeUrl is already known non-null, so the callback always
                // receives a real address and never null.
                TextButton(onClick = { onBijwerken(storeUrl) }) { Text(bijwerkenLabel()) }
            } else if (!verplicht) {
                // When the melding is not verplicht and has no storeUrl, "Later" moves into the
                // confirm slot, so the dialog still has a single button on the usual side.
                TextButton(onClick = onLater) { Text(laterLabel()) }
            }
        },

        // Alleen een niet-verplichte melding met storeUrl krijgt "Later" naast "Bijwerken".
        dismissButton = {
            if (!verplicht && storeUrl != null) {
                TextButton(onClick = onLater) { Text(laterLabel()) }
            }
        },
        properties =
            DialogProperties(
                dismissOnBackPress = !verplicht,
                dismissOnClickOutside = !verplicht,
            ),
    )
}
