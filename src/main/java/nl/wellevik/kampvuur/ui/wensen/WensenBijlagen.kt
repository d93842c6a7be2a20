/*
 * Lets a user pick attachments for a wish, shows and deduplicates them, uploads them one at a time
 * and reports the ones that failed. rememberWensBijlagePicker returns an opener that shows a
 * bottom sheet with two choices. Each choice launches a system picker and turns the returned URIs
 * into WensBijlageKeuze values through wensBijlageKeuze. The caller merges those with
 * voegBijlagenToe, shows them in WensBijlageKeuzeLijst and passes them to
 * uploadBijlagenOpVolgorde. The resulting WensBijlageFout list feeds WensBijlageFoutMelding.
 */
package nl.wellevik.kampvuur.ui.wensen

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.upload.uriDisplayName

/*
 * Bijlagen bij een wens: foto's en video's uit de galerij, en daarnaast een willekeurig bestand.
 */

/**
 * Voegt nieuw gekozen bijlagen achter de bestaande toe. Een URI die er al bij staat, of die in de
 * nieuwe keuze vaker voorkomt, wordt overgeslagen.
 */
internal fun voegBijlagenToe(
    bestaand: List<WensBijlageKeuze>,
    nieuwe: List<WensBijlageKeuze>,
): List<WensBijlageKeuze> {
    // The set starts with the URIs already present, and LinkedHashSet keeps them in list order.
    val gezien = bestaand.mapTo(LinkedHashSet()) { it.uri }
    // add returns false for a URI already in the set, so the filter keeps only the first
    // occurrence of each new URI. For example, existing [a, b] and new [b, c, c] give [a, b, c].
    // Duplicates already inside the existing list are left as they are.
    val toe = nieuwe.filter { gezien.add(it.uri) }
    return bestaand + toe
}

/**
 * Laadt de bijlagen de een voor een op, in de volgorde waarin iemand ze koos, en geeft terug
 * welke bijlagen niet verstuurd konden worden.
 */
internal suspend fun <T> uploadBijlagenOpVolgorde(
    keuzes: List<WensBijlageKeuze>,
    upload: suspend (index: Int, keuze: WensBijlageKeuze) -> ApiResult<T>,
    onGeslaagd: (T) -> Unit = {},
): List<WensBijlageFout> {
    // The list stays empty when every upload succeeds or when there are no choices at all.
    val fouten = ArrayList<WensBijlageFout>()
    // Each upload is awaited before the next one starts, so results arrive in choice order. The
    // index lets the caller show bijlageVoortgangLabel. A failure does not stop the loop, and
    // onGeslaagd runs once per success in that same order.
    keuzes.forEachIndexed { index, keuze ->
        when (val result = upload(index, keuze)) {
            is ApiResult.Success -> onGeslaagd(result.value)
            is ApiResult.Failure ->
                fouten.add(WensBijlageFout(keuze.naam, result.detail ?: "kon niet worden verstuurd"))
        }
    }
    // Each failure keeps the attachment name together with the failure detail, or a fixed Dutch
    // text when detail is null.
    return fouten
}

/**
 * Voortgangstekst voor de bijlage die nu wordt verstuurd.
 */
internal fun bijlageVoortgangLabel(index: Int, totaal: Int): String =
    "Bijlage ${index + 1} van $totaal wordt verstuurd…"

/**
 * Maakt een keuze van een URI, met de weergavenaam die de content resolver ervoor geeft.
 */
internal fun Context.wensBijlageKeuze(uri: Uri): WensBijlageKeuze {
    // getType can return null for an unknown URI. The generic binary type is then used so that
    // uriDisplayName always gets a type.
    val type = contentResolver.getType(uri) ?: "application/octet-stream"
    return WensBijlageKeuze(uri, uriDisplayName(contentResolver, uri, type))
}

/**
 * Geeft een functie terug die een keuzeblad opent: foto's en video's uit de galerij, of elk
 * bestand. De gekozen bijlagen gaan naar [onGekozen].
 */
@Composable
internal fun rememberWensBijlagePicker(onGekozen: (List<WensBijlageKeuze>) -> Unit): () -> Unit {
    // The context is captured here because the launcher callbacks run outside composition.
    val context = LocalContext.current
    // The sheet is shown only while this flag is true. The opener returned at the end sets it, and
    // every sheet action clears it again.
    var kiezerOpen by remember { mutableStateOf(false) }

    // Both launchers are registered on every composition, not only while the sheet is open, so
    // that a result from a picker still reaches a callback after the sheet has closed.
    val mediaLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(),
    ) { uris ->
        if (uris.isNotEmpty()) onGekozen(uris.map { context.wensBijlageKeuze(it) })
    }
    // An empty list means the user cancelled, and then onGekozen is not called.
    val documentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments(),
    ) { uris ->
        if (uris.isNotEmpty()) onGekozen(uris.map { context.wensBijlageKeuze(it) })
    }

    // The flag is cleared before each launch, so the sheet is already gone when the user returns
    // from the system picker.
    if (kiezerOpen) {
        WensBijlageKiezerSheet(
            onSluiten = { kiezerOpen = false },
            onFotos = {
                kiezerOpen = false
                mediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
            },
            onBestand = {
                kiezerOpen = false
                documentLauncher.launch(arrayOf("*/*"))
            },
        )
    }

    // Calling the returned function only changes state. The sheet appears on the next
    // recomposition.
    return { kiezerOpen = true }
}

/**
 * Tapping outside the sheet, or dismissing it, calls onSluiten, which closes it through the same
 * flag as the two picker choices.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WensBijlageKiezerSheet(
    onSluiten: () -> Unit,
    onFotos: () -> Unit,
    onBestand: () -> Unit,
) {
    // Only the top corners are rounded, because the sheet rests on the bottom edge of the screen.
    ModalBottomSheet(
        onDismissRequest = onSluiten,
        shape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp),
        scrimColor = Color(0xA80A0706),
    ) {
        Column(modifier = Modifier.padding(bottom = 16.dp)) {
            KiezerRij(
                icon = Icons.Filled.PhotoLibrary,
                titel = "Foto's en video's",
                omschrijving = "Schermafbeeldingen uit je galerij. De server haalt de locatiegegevens eruit.",
                onClick = onFotos,
            )
            KiezerRij(
                icon = Icons.Filled.AttachFile,
                titel = "Bestand",
                omschrijving = "Elk type: een log, een export, een PDF. Let op: een document houdt zijn eigen gegevens, zoals auteursnaam en bestandspad.",
                onClick = onBestand,
            )
        }
    }
}

@Composable
private fun KiezerRij(
    icon: ImageVector,
    titel: String,
    omschrijving: String,
    onClick: () -> Unit,
) {
    // The whole row is clickable, so a tap on the title or the description also picks that choice.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // contentDescription is null because the title text next to the icon already names the
        // choice.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.padding(top = 2.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Column(Modifier.padding(start = 16.dp)) {
            Text(text = titel, fontSize = 15.sp)
            Text(
                text = omschrijving,
                fontSize = 11.5.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * De gekozen bijlagen als lijst, een naam per regel. Met [verwijderbaar] krijgt elke bijlage een
 * knop om hem weg te halen.
 */
@Composable
internal fun WensBijlageKeuzeLijst(
    keuzes: List<WensBijlageKeuze>,
    onVerwijder: (WensBijlageKeuze) -> Unit,
    verwijderbaar: Boolean,
) {
    // Each choice is drawn in full inside a Column without a lazy list, so every attachment is
    // composed at once.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        keuzes.forEach { keuze ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant,
                        RoundedCornerShape(10.dp),
                    )
                    .padding(start = 12.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the name the width left over by the close button. A long name
                // is then cut off with an ellipsis on a single line instead of pushing the button
                // away.
                Text(
                    text = keuze.naam,
                    fontSize = 12.5.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                // Without verwijderbaar, only the names are shown. onVerwijder is then never
                // called.
                if (verwijderbaar) {
                    IconButton(onClick = { onVerwijder(keuze) }, modifier = Modifier.size(32.dp)) {
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = "${keuze.naam} weghalen",
                            modifier = Modifier.size(16.dp),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Welke bijlagen er niet bij zijn gekomen, en hoe je ze alsnog meekrijgt.
 *
 * Met [kanAlsnogToevoegen] komt er een knop bij om ze alsnog toe te voegen.
 */
@Composable
internal fun WensBijlageFoutMelding(
    fouten: List<WensBijlageFout>,
    onOpnieuw: () -> Unit,
    onSluiten: () -> Unit,
    kanAlsnogToevoegen: Boolean = true,
) {
    // Nothing is drawn when there are no failures, so the caller can always include this
    // composable.
    if (fouten.isEmpty()) return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.errorContainer,
                RoundedCornerShape(12.dp),
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The title is chosen by count. One failure gives the singular title, and three failures
        // give "Deze 3 bijlagen zijn er niet bij gekomen:".
        val titel = if (fouten.size == 1) {
            "Deze bijlage is er niet bij gekomen:"
        } else {
            "Deze ${fouten.size} bijlagen zijn er niet bij gekomen:"
        }
        Text(
            text = titel,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onErrorContainer,
        )
        fouten.forEach { fout ->
            Text(
                text = "• ${fout.naam} — ${fout.reden}",
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onErrorContainer,
            )
        }
        // The explanation matches the button below. It only offers to add the attachments again
        // when that button will be shown, and it warns that sending the form again creates a
        // second report.
        val uitleg = if (kanAlsnogToevoegen) {
            "De melding zelf staat er wel. Je kunt ze hieronder alsnog toevoegen — stuur het formulier niet opnieuw, dan krijg je een tweede melding."
        } else {
            "De melding zelf staat er wel, maar er kan nu niets meer bij."
        }
        Text(
            text = uitleg,
            fontSize = 11.5.sp,
            color = MaterialTheme.colorScheme.onErrorContainer,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // onOpnieuw can only be reached while kanAlsnogToevoegen is true.
            if (kanAlsnogToevoegen) {
                OutlinedButton(
                    onClick = onOpnieuw,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.onErrorContainer),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = MaterialTheme.colorScheme.onErrorContainer,
                    ),
                ) { Text("Alsnog toevoegen") }
            }
            // The close button is always shown, so the message can be dismissed even when nothing
            // can be added any more.
            TextButton(
                onClick = onSluiten,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.onErrorContainer,
                ),
            ) { Text("Sluiten") }
        }
    }
}
