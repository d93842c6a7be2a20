/*
 * Shows a personal code in centred monospace text and lets the user either confirm it or choose
 * another code. Once done is true, only a confirmation screen is drawn instead. The two buttons
 * pass control back to the caller through onGelezenEnKlaar and onOpnieuwInvoeren. errorMessage is
 * handed to StapScherm as its fout.
 */
package nl.wellevik.kampvuur.ui.dm

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
private fun AanmakenTonenStap(
    code: String,
    done: Boolean,
    errorMessage: String?,
    onGelezenEnKlaar: () -> Unit,
    onOpnieuwInvoeren: () -> Unit,
) {
    // The early return skips StapScherm entirely. After completion, the code and both buttons are
    // no longer composed.
    if (done) {
        BevestigingsScherm(tekst = "Persoonlijke code is opgeslagen.")
        return
    }
    StapScherm(
        kop = "Persoonlijke code — tot nu toe onbekend",
        tekst = "Dit is een code die vooraf is gekozen. De server heeft alleen een " +
            "HASH van deze code opgeslagen, niet de code zelf. Nu op een " +
            "ANDER apparaat bevestigen dat deze versleuteling actief is: koppel " +
            "het vertrouwde apparaat met deze code en vergelijk de momentopnames. " +
            "Controleer vóór koppelen dat het apparaat van de gebruiker echt " +
            "is en niet een van iemand anders.",
        fout = errorMessage,
    ) {
        // De code in monospace, gecentreerd.
        Text(
            text = code,
            style = MaterialTheme.typography.headlineSmall.copy(fontFamily = FontFamily.Monospace),
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            textAlign = TextAlign.Center,
        )
        Space(12.dp)
        // Pressing either button only calls its callback. Moving the step on, or resetting done,
        // is left to the caller.
        PrimaryButton(text = "De code staat op een ander apparaat", onClick = onGelezenEnKlaar)
        Space(4.dp)
        OutlinedActionButton(text = "Andere code kiezen", onClick = onOpnieuwInvoeren)
        Space(6.dp)
    }
}
