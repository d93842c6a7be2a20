/*
 * Lets the user pick photos for an album, merge them into a pending stack, send them one at a time
 * and see which ones failed. rememberAlbumFotoPicker shows a bottom sheet that offers the
 * image-only media picker or the document picker. Each returned Uri becomes an AlbumFotoKeuze
 * through albumFotoKeuze and goes to the caller, who can merge it with voegFotosToe.
 * uploadFotosOpVolgorde then runs the caller's upload lambda per photo and returns the failures as
 * AlbumFotoFout for AlbumFotoFoutMelding to list. fotoVoortgangLabel builds the progress text from
 * the same zero-based index.
 */
package nl.wellevik.kampvuur.ui.albums

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.upload.uriDisplayName

/**
 * Verstuurt de gekozen foto's één voor één, in volgorde.
 *
 * Geslaagde uploads gaan naar [onGeslaagd]; de gefaalde worden als
 * [AlbumFotoFout] teruggegeven, met de reden van de server of een algemene reden.
 */
internal suspend fun <T> uploadFotosOpVolgorde(
    keuzes: List<AlbumFotoKeuze>,
    upload: suspend (volgorde: Int, AlbumFotoKeuze) -> ApiResult<T>,
    onGeslaagd: (T) -> Unit = {},
): List<AlbumFotoFout> {
    // Failures are kept in input order. Successful results are handed only to onGeslaagd and are
    // not returned.
    val fouten = mutableListOf<AlbumFotoFout>()
    // upload is a suspend call, so each photo finishes before the next one starts. index is passed
    // as the zero-based volgorde. The reason uses the server detail unless it is null or blank,
    // then falls back by error kind. For example, a blank detail with isNetworkError set gives "de
    // verbinding viel weg".
    keuzes.forEachIndexed { index, keuze ->
        when (val result = upload(index, keuze)) {
            is ApiResult.Success -> onGeslaagd(result.value)

            is ApiResult.Failure -> fouten.add(
                AlbumFotoFout(
                    naam = keuze.naam,
                    reden = result.detail?.takeIf { it.isNotBlank() }
                        ?: if (result.isNetworkError) "de verbinding viel weg" else "kon niet worden verstuurd",
                ),
            )
        }
    }
    // An empty list means every upload succeeded, which is also the result for an empty keuzes.
    return fouten
}

/** "Foto 3 van 6 wordt verstuurd…" */
internal fun fotoVoortgangLabel(index: Int, totaal: Int): String =
    "Foto ${index + 1} van $totaal wordt verstuurd…"

/**
 * Voegt nieuw gekozen foto's toe aan wat er al in de stapel zit.
 *
 * Foto's met een [Uri] die al in de stapel staat, of die in dezelfde keuze
 * dubbel voorkomen, vallen weg.
 */
internal fun voegFotosToe(
    bestaand: List<AlbumFotoKeuze>,
    nieuwe: List<AlbumFotoKeuze>,
): List<AlbumFotoKeuze> {
    // The set starts with the URIs already in the stack, so both checks below use one lookup.
    val bekend = bestaand.mapTo(LinkedHashSet()) { it.uri }
    // add returns false for a URI already present, so the filter drops repeats against the stack
    // and within nieuwe. For example, bestaand [a] and nieuwe [b, a, b] gives [a, b].
    val aanbod = nieuwe.filter { bekend.add(it.uri) }
    // Existing photos stay first, and new ones follow in the order they were picked.
    return bestaand + aanbod
}

/** Het bestand waar een [Uri] voor staat, met zijn weergavenaam. */
internal fun Context.albumFotoKeuze(uri: Uri): AlbumFotoKeuze {
    // getType can return null, so a generic binary MIME type is passed on instead.
    val contentType = contentResolver.getType(uri) ?: "application/octet-stream"
    return AlbumFotoKeuze(uri, uriDisplayName(contentResolver, uri, contentType))
}

/**
 * Geeft een functie terug die de kiezer opent.
 *
 * De gekozen foto's gaan naar [onGekozen]; een lege keuze wordt genegeerd.
 */
@Composable
internal fun rememberAlbumFotoPicker(
    onGekozen: (List<AlbumFotoKeuze>) -> Unit,
): () -> Unit {
    // The context is captured here because the launcher callbacks run outside composition.
    val context = LocalContext.current
    // Plain remember keeps the open flag across recompositions but not when the composition is
    // recreated.
    var kiezerOpen by remember { mutableStateOf(false) }

    // A cancelled picker returns an empty list, and the check skips the callback for it.
    val media = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(),
    ) { uris ->
        if (uris.isNotEmpty()) onGekozen(uris.map { context.albumFotoKeuze(it) })
    }

    val bestanden = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments(),
    ) { uris ->
        if (uris.isNotEmpty()) onGekozen(uris.map { context.albumFotoKeuze(it) })
    }

    // Each action closes the sheet before launching, so the sheet is gone when the picker returns.
    if (kiezerOpen) AlbumFotoKiezerSheet(
        onDismiss = { kiezerOpen = false },
        onFotos = {
            kiezerOpen = false
            media.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        },
        onBestand = { kiezerOpen = false; bestanden.launch(arrayOf("*/*")) },
    )

    // The returned lambda only sets the flag, and the sheet appears on the next recomposition.
    return { kiezerOpen = true }
}

/** Keuze tussen de galerij en een ander bestand. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AlbumFotoKiezerSheet(
    onDismiss: () -> Unit,
    onFotos: () -> Unit,
    onBestand: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp),
        scrimColor = Color(0xA80A0706),
    ) {
        // Both rows share the same layout; only the icon, texts and action differ.
        Column(Modifier.padding(bottom = 16.dp)) {
            KiezerRij(
                icoon = Icons.Filled.PhotoLibrary,
                titel = "Uit je galerij",
                uitleg = "Kies er zoveel als je wilt. Ze gaan daarna één voor één de deur uit.",
                onClick = onFotos,
            )
            KiezerRij(
                icoon = Icons.Filled.AttachFile,
                titel = "Ander bestand",
                uitleg = "Voor een foto die niet in je galerij staat — een HEIC of een ProRAW-bestand van een iPhone kan hier gewoon doorheen.",
                onClick = onBestand,
            )
        }
    }
}

@Composable
private fun KiezerRij(icoon: ImageVector, titel: String, uitleg: String, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon has no content description because the title text next to it names the row.
        Icon(icoon, null, Modifier.padding(top = 2.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Column(Modifier.padding(start = 16.dp)) {
            Text(titel, fontSize = 15.sp)
            Text(
                uitleg,
                fontSize = 11.5.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Toont welke foto's niet zijn verstuurd en waarom.
 *
 * Toont niets als er geen fouten zijn.
 */
@Composable
internal fun AlbumFotoFoutMelding(
    fouten: List<AlbumFotoFout>,
    onSluiten: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning early emits no layout at all, so callers can place this unconditionally.
    if (fouten.isEmpty()) return

    Column(
        modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
        ) {
            Column(
                Modifier
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The heading switches between singular and plural. For example, three failures
                // give "Deze 3 foto's zijn er niet bij gekomen:".
                Text(
                    when (fouten.size) {
                        1 -> "Deze foto is er niet bij gekomen:"
                        else -> "Deze ${fouten.size} foto's zijn er niet bij gekomen:"
                    },
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Each line shows the display name with the reason chosen in
                // uploadFotosOpVolgorde.
                fouten.forEach { fout ->
                    Text("• ${fout.naam} — ${fout.reden}", fontSize = 12.sp)
                }
                Text(
                    "De rest staat er wel in. Kies alleen deze opnieuw — de hele stapel opnieuw sturen zet de geslaagde er dubbel in.",
                    fontSize = 11.5.sp,
                )
                // The message does not hide itself; it stays until the caller empties fouten in
                // onSluiten.
                TextButton(
                    onClick = onSluiten,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.onErrorContainer,
                    ),
                ) { Text("Begrepen") }
            }
        }
    }
}
