/*
 * Draws the choosing step for a DmUnlockMode. In AANMAKEN mode it shows a device-name field, a
 * personal-code field and a button that calls onStartAanmaken. In any other mode it shows only the
 * code field and a button that calls onStartHerstellen. The heading and text switch on the same
 * mode test. The caller holds both field values: each edit goes out through onNaamChange or
 * onCodeChange, and the fields show whatever naam and code come back.
 */
package nl.wellevik.kampvuur.ui.dm

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

@Composable
private fun KiezenStap(
    modus: DmUnlockMode,
    naam: String,
    onNaamChange: (String) -> Unit,
    code: String,
    onCodeChange: (String) -> Unit,
    onStartAanmaken: () -> Unit,
    onStartHerstellen: () -> Unit,
) {
    StapScherm(
        kop = if (modus == DmUnlockMode.AANMAKEN) "Versleuteling op dit apparaat instellen" else "Naar andere apparaten koppelen",
        tekst = if (modus == DmUnlockMode.AANMAKEN) {
            "Deze versleuteling is eerder opgezet, maar is niet meer op dit " +
                "apparaat. Die opzet is eenmalig voor dit kamp; nergens start " +
                "koppelen dit scherm opnieuw. Kies een apparaatnaam (bijv. " +
                "\"Telefoon\") en een persoonlijke code (wachtwoord voor dit apparaat)."
        } else {
            "Voer hier de NAAM van dit apparaat en de PERSOONLIJKE CODE in die " +
                "op het apparaat is gemaakt waarmee u wilt koppelen. " +
                "Dit is de code die tijdens \"Andere apparaten\" is " +
                "ingesteld."
        },
    ) {
        // The name field is composed only in AANMAKEN mode. In the other mode, naam is not
        // displayed at all.
        if (modus == DmUnlockMode.AANMAKEN) {
            OutlinedTextField(
                value = naam,
                onValueChange = onNaamChange,
                label = { Text("Apparaatnaam") },
                placeholder = { Text("Bijv. Telefoon") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Space(8.dp)
        // PasswordVisualTransformation only masks what is drawn on screen. The typed text still
        // reaches onCodeChange as entered.
        OutlinedTextField(
            value = code,
            onValueChange = onCodeChange,
            label = { Text("Persoonlijke code") },
            placeholder = { Text("Minimaal 8 tekens of 6 cijfers") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
        )
        Space(12.dp)
        // This is the same mode test as the name field, so each layout offers exactly one of the
        // two start actions.
        if (modus == DmUnlockMode.AANMAKEN) {
            PrimaryButton(text = "Persoonlijke code aanmaken", onClick = onStartAanmaken)
        } else {
            PrimaryButton(text = "Opnieuw koppelen", onClick = onStartHerstellen)
        }
        Space(6.dp)
    }
}
