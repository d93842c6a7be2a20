package nl.wellevik.kampvuur.ui.keuzes

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import nl.wellevik.kampvuur.data.keuzes.KeuzeVenster
import nl.wellevik.kampvuur.data.keuzes.KeuzesRegister
import nl.wellevik.kampvuur.network.dto.KeuzeOptieDto

/**
 * De modale keuze-laag. Toont het huidige venster van [KeuzesRegister] als
 * dialoog; er verschijnt niets zolang er geen venster is of zolang
 * [verborgen] waar is.
 */
@Composable
fun KeuzesLaag(
    register: KeuzesRegister,
    verborgen: Boolean,
) {
    val venster by register.venster.collectAsState()
    // The state is collected before any early return, so the subscription stays active while the
    // layer is hidden and the dialog reappears with the current window once verborgen is false.
    val huidig = venster ?: return
    // Hiding only suppresses drawing; the window stays in the register and no later() is sent.
    if (verborgen) return

    // Keyed on the register so the lambda keeps the same identity across recompositions and only
    // changes when a different register is passed.
    val kies = remember(register) {
        { optie: KeuzeOptieDto -> register.kies(optie) }
    }
    val later = remember(register) { { register.later() } }

    KeuzeDialoog(
        venster = huidig,
        onKies = kies,
        onLater = later,
    )
}

/**
 * Dialoog met de titel, de omschrijving, de opties als knoppen (met
 * toelichting per optie als die er is), een "Later"-knop en een spinner
 * zolang een keuze wordt opgeslagen.
 *
 * Tikt een deelnemer op een optie, dan volgt eerst een bevestigings-dialoog.
 * Pas als die wordt bevestigd, gaat de keuze via [onKies] verder.
 *
 * Sluiten via de terugknop of buiten de dialoog telt als "Later", behalve
 * zolang een keuze wordt opgeslagen.
 */
@Composable
fun KeuzeDialoog(
    venster: KeuzeVenster,
    onKies: (KeuzeOptieDto) -> Unit,
    onLater: () -> Unit,
) {
    val keuze = venster.keuze

    // De getikte optie die nog bevestigd moet worden; een andere sleutel of
    // versie van de keuze begint weer zonder openstaande bevestiging.
    var teBevestigen by remember(keuze.sleutel, keuze.versie) { mutableStateOf<KeuzeOptieDto?>(null) }

    // While a choice is being saved, back and outside taps are ignored, so an ongoing save is
    // never followed by a "Later".
    Dialog(
        onDismissRequest = { if (!venster.bezig) onLater() },
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("keuze-venster"),
            shape = MaterialTheme.shapes.large,
        ) {
            // animateContentSize smooths the size change when the button and the spinner swap.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp)
                    .animateContentSize(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(
                    text = keuze.titel,
                    style = MaterialTheme.typography.titleLarge,
                )
                // Null or blank descriptions take no space at all.
                if (!keuze.uitleg.isNullOrBlank()) {
                    Text(
                        text = keuze.uitleg,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                keuze.opties.forEach { optie ->
                    Column {
                        // A tap only marks the option for confirmation; nothing is sent yet, and
                        // options are disabled while saving.
                        OutlinedButton(
                            onClick = { teBevestigen = optie },
                            enabled = !venster.bezig,
                            modifier = Modifier.testTag("keuze-optie"),
                        ) {
                            Text(text = optie.label)
                        }
                        // Same rule per option: a blank explanation adds no empty line.
                        if (!optie.toelichting.isNullOrBlank()) {
                            Text(
                                text = optie.toelichting,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }

                venster.fout?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }

                // The spinner takes the place of "Later", so no later() can be tapped during a
                // save.
                if (venster.bezig) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                } else {
                    TextButton(
                        onClick = onLater,
                        modifier = Modifier.align(Alignment.End),
                    ) {
                        Text("Later")
                    }
                }
            }
        }
    }

    // Local copy so the null check holds; the confirm button then passes this exact option even
    // though the state is cleared first.
    val optie = teBevestigen
    if (optie != null) {
        // The confirm dialog is drawn outside the Dialog and closes itself before calling onKies,
        // so it never stays open over the spinner.
        AlertDialog(
            onDismissRequest = { teBevestigen = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        teBevestigen = null
                        onKies(optie)
                    },
                    modifier = Modifier.testTag("keuze-bevestig"),
                ) {
                    Text("Bevestigen")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { teBevestigen = null },
                ) {
                    Text("Toch niet")
                }
            },
            title = { Text(optie.label) },
            text = { optie.toelichting?.let { Text(it) } },
        )
    }
}
