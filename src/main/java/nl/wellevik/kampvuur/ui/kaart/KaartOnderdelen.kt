/*
 * Compose building blocks for a map screen: a horizontally scrolling row of layer toggle chips,
 * pop-up cards for a photo and for a pinned place that share one rounded surface, a bottom sheet
 * listing saved places with live search, and a panel for creating or editing a pin. Each piece
 * reads the DTOs or concept object passed in and reports user actions only through callbacks, so
 * the caller owns loading, saving, deleting and closing. The place card checks once per coordinate
 * pair whether a geo intent can be resolved, and launches the same intent on tap. The place sheet
 * keeps its own search text and filters the given list through KaartLagen.zoek on every
 * recomposition.
 */
package nl.wellevik.kampvuur.ui.kaart

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.kaart.KaartBestemming
import nl.wellevik.kampvuur.data.kaart.KaartFilters
import nl.wellevik.kampvuur.data.kaart.KaartLaag
import nl.wellevik.kampvuur.data.kaart.KaartLagen
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.data.util.formatShortDate
import nl.wellevik.kampvuur.network.dto.KaartFotoDto
import nl.wellevik.kampvuur.network.dto.KaartPlekDto
import nl.wellevik.kampvuur.ui.common.KampvuurChip
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage
import nl.wellevik.kampvuur.ui.location.PlekConcept

/**
 * Onderdelen van het kaartscherm: de filterchips, de kaartjes voor foto en plek, de
 * plekkenlijst en het invulpaneel om een plek te pinnen.
 */

/**
 * De filterbalk: een chip per laag. De rij schuift horizontaal.
 *
 * @param lagen welke lagen de balk toont (standaard alle).
 */
@Composable
fun KaartFilterBalk(
    filters: KaartFilters,
    onWissel: (KaartLaag) -> Unit,
    modifier: Modifier = Modifier,
    lagen: List<KaartLaag> = KaartLaag.entries,
) {
    // The padding comes after horizontalScroll, so the 12 dp inset belongs to the scrolled content
    // and moves with the chips instead of staying fixed at the screen edges.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Chips follow the order of lagen, and each one is selected when filters.toont returns
        // true for its layer; a tap only reports the layer, and the caller decides the new filter
        // state.
        lagen.forEach { laag ->
            KampvuurChip(
                label = laag.label,
                selected = filters.toont(laag),
                onClick = { onWissel(laag) },
            )
        }
    }
}

/** Het Nederlandse label bij een laag. */
val KaartLaag.label: String
    get() = when (this) {
        // The when is exhaustive over KaartLaag, so adding an entry to that enum without a label
        // here stops compilation.
        KaartLaag.LIVE -> "Live"
        KaartLaag.FOTOS -> "Foto's"
        KaartLaag.HERINNERINGEN -> "Herinneringen"
        KaartLaag.PLEKKEN -> "Plekken"
    }

/**
 * Het kaartje bij een foto op de kaart. Zonder bestemming komt er geen knop om
 * erheen te gaan.
 */
@Composable
fun FotoKaartje(
    foto: KaartFotoDto,
    onOpen: () -> Unit,
    onGaNaar: (KaartBestemming) -> Unit,
    onSluit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Recomputed on every recomposition; a null result hides the go-to button in the action row
    // below.
    val bestemming = KaartLagen.bestemming(foto)
    KaartjeVlak(modifier) {
        // Bovenaan: thumbnail, tekst en een knop om het kaartje te sluiten.
        Row(verticalAlignment = Alignment.Top) {
            // The thumbnail URL passes through absoluteUrl first, and tapping the image calls
            // onOpen, the same action as the Open galerij button; without a caption the
            // description falls back to "Foto".
            StatusAsyncImage(
                model = absoluteUrl(foto.miniatuurUrl),
                contentDescription = foto.bijschrift ?: "Foto",
                modifier = Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = onOpen),
                contentScale = ContentScale.Crop,
            )
            // Weight 1f gives the text column whatever width is left between the 72 dp thumbnail
            // and the 30 dp close button.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 10.dp),
            ) {
                // Title and caption are each skipped when null, so the card can shrink to just the
                // byline.
                val titel = foto.contextNaam
                if (titel != null) {
                    Text(titel, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
                if (foto.bijschrift != null) {
                    Text(foto.bijschrift, fontSize = 13.sp)
                }
                // Wie en wanneer, in klein lettertype.
                Text(
                    text = listOfNotNull(foto.doorNaam, formatShortDate(foto.createdAt))
                        .joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.5.sp,
                )
            }
            // A 30 dp touch target with a 16 dp icon keeps the close button compact in the
            // top-right corner of the card.
            IconButton(onClick = onSluit, modifier = Modifier.size(30.dp)) {
                Icon(Icons.Filled.Close, contentDescription = "Sluiten", modifier = Modifier.size(16.dp))
            }
        }

        // Both buttons carry weight 1f, so they split the row evenly; when there is no
        // destination, the gallery button is the only weighted child and fills the whole width.
        Row(
            modifier = Modifier.padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedButton(onClick = onOpen, modifier = Modifier.weight(1f)) {
                Text("Open galerij")
            }
            // bestemming is a local val, so the null check smart-casts it for use inside the
            // onClick lambda.
            if (bestemming != null) {
                // The button text comes from the private KaartBestemming.label below and depends
                // on which subtype the destination is.
                Button(onClick = { onGaNaar(bestemming) }, modifier = Modifier.weight(1f)) {
                    Text(bestemming.label)
                }
            }
        }
    }
}

/** Het knoplabel bij een bestemming. */
private val KaartBestemming.label: String
    get() = when (this) {
        is KaartBestemming.Bericht -> "Naar het bericht"
        is KaartBestemming.Album -> "Naar het album"
        is KaartBestemming.Herinneringen -> "Naar de herinneringen"
    }

/**
 * Het kaartje bij een geprikte plek. De kaart-app opent via een `geo:`-intent.
 */
@Composable
fun PlekKaartje(
    plek: KaartPlekDto,
    onWijzig: () -> Unit,
    onVerwijder: () -> Unit,
    onSluit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Alleen als er een app is die de `geo:`-intent aankan.
    val kanOpen = remember(plek.latitude, plek.longitude) {
        // resolveActivity returns null when no installed activity handles the intent; the result
        // is remembered with latitude and longitude as keys, so a changed name alone does not
        // re-run the check.
        geoIntent(plek).resolveActivity(context.packageManager) != null
    }
    // Local state for the delete confirmation; it is never sent to the caller, only its outcome
    // through onVerwijder.
    var bevestigVerwijderen by remember { mutableStateOf(false) }

    KaartjeVlak(modifier) {
        // The place name always shows; the note line appears only when notitie is not null.
        Text(plek.naam)
        if (plek.notitie != null) {
            Text(plek.notitie, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Row(
            modifier = Modifier.padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // listOfNotNull drops whichever part is null before joining, so a maker "X" with a
            // date "D" reads "X · D", while a missing maker leaves just "D" with no stray
            // separator.
            Text(
                text = listOfNotNull(plek.aangemaaktDoorNaam, formatShortDate(plek.createdAt))
                    .joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.5.sp,
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = onSluit, modifier = Modifier.size(30.dp)) {
                Icon(Icons.Filled.Close, contentDescription = "Sluiten", modifier = Modifier.size(16.dp))
            }
        }
        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Three weighted buttons split the row into equal thirds, and the delete button shows
            // only an icon.
            OutlinedButton(onClick = onWijzig, modifier = Modifier.weight(1f)) { Text("Wijzigen") }
            // When no app can handle the intent, the button is both disabled and drawn at half
            // opacity.
            Button(
                onClick = { context.openKaartApp(plek) },
                enabled = kanOpen,
                modifier = Modifier
                    .weight(1f)
                    .alpha(if (kanOpen) 1f else 0.5f),
            ) { Text("Open in kaart-app") }
            // Tapping delete only opens the confirmation dialog; onVerwijder is not called at this
            // point.
            OutlinedButton(onClick = { bevestigVerwijderen = true }, modifier = Modifier.weight(1f)) {
                Icon(Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(14.dp))
            }
        }
    }

    // The dialog sits outside KaartjeVlak, so it shows as its own window over the map; dismissing
    // it by tapping outside clears the flag without deleting.
    if (bevestigVerwijderen) {
        // Confirming clears the flag before calling onVerwijder, so the dialog closes even if the
        // caller removes the card in response.
        AlertDialog(
            onDismissRequest = { bevestigVerwijderen = false },
            confirmButton = {
                TextButton(onClick = { bevestigVerwijderen = false; onVerwijder() }) { Text("Verwijderen") }
            },
            dismissButton = { TextButton(onClick = { bevestigVerwijderen = false }) { Text("Annuleren") } },
            title = { Text("${plek.naam} verwijderen?") },
            text = { Text("De plek verdwijnt van de kaart. Je kunt hem daarna opnieuw pinnen.") },
        )
    }
}

/**
 * De `geo:`-intent naar de kaart-app, met de naam van de plek als label.
 */
private fun geoIntent(plek: KaartPlekDto): Intent {
    // Uri.encode percent-escapes the name so spaces or parentheses cannot break the URI; for
    // example, latitude 52.1, longitude 5.2 and name "Bar X" give
    // geo:52.1,5.2?q=52.1,5.2(Bar%20X), where the parenthesised part is the pin label map apps
    // show.
    val naam = Uri.encode(plek.naam)
    return Intent(
        Intent.ACTION_VIEW,
        Uri.parse("geo:${plek.latitude},${plek.longitude}?q=${plek.latitude},${plek.longitude}($naam)"),
    )
}

/** Start exact dezelfde intent die `geoIntent` ook vooraf controleerde. */
private fun Context.openKaartApp(plek: KaartPlekDto) = startActivity(geoIntent(plek))

/**
 * Het blad met opgeslagen plekken: zoeken op naam, notitie of maker, en een plek
 * kiezen. `onKies` krijgt het id van de gekozen plek.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlekkenlijstSheet(
    plekken: List<KaartPlekDto>,
    mislukt: Boolean,
    onKies: (Int) -> Unit,
    onNieuw: () -> Unit,
    onSluit: () -> Unit,
) {
    // The search text lives only inside the sheet and starts empty again each time the sheet
    // enters composition.
    var zoekterm by remember { mutableStateOf("") }
    // The lambda hands zoek the searchable fields of each place, including nullable ones; the
    // matching rules themselves live in KaartLagen.zoek.
    val gefilterd = KaartLagen.zoek(plekken, zoekterm) { listOf(it.naam, it.notitie, it.aangemaaktDoorNaam) }

    // Swiping the sheet down or tapping the scrim calls onSluit; whether the sheet actually
    // disappears depends on the caller removing it.
    ModalBottomSheet(onDismissRequest = onSluit) {
        // imePadding comes last so the search field and list stay above the on-screen keyboard.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(bottom = 16.dp)
                .imePadding(),
            verticalArrangement = Arrangement.Top,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Opgeslagen plekken", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                TextButton(onClick = onNieuw) { Text("+ Nieuw") }
            }
            OutlinedTextField(
                value = zoekterm,
                onValueChange = { zoekterm = it },
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                placeholder = { Text("Zoek op naam of notitie") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true,
            )
            // Branch order matters: the error shows only when there is nothing to list, so after a
            // failed refresh any places already loaded still appear; an empty list without failure
            // gets the hint, and a non-empty list with no matches gets the no-match line.
            when {
                mislukt && plekken.isEmpty() -> Text(
                    "Kon de plekken niet ophalen.",
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = MaterialTheme.colorScheme.error,
                )
                plekken.isEmpty() -> Text(
                    "Nog geen plekken. Pin het restaurant van vanavond, dan vind je het later terug.",
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The term is trimmed only for display, so typing "  bar " shows "bar" in the
                // message.
                gefilterd.isEmpty() -> Text(
                    "Geen plek met \"${zoekterm.trim()}\".",
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                else -> LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
                    // Sleutel op het stabiele `id`; `onKies` krijgt het id van de plek.
                    items(gefilterd, key = { it.id }) { plek ->
                        ListItem(
                            headlineContent = { Text(plek.naam) },
                            supportingContent = {
                                val wie = plek.aangemaaktDoorNaam
                                if (wie != null) Text("Gespot door $wie")
                                if (plek.notitie != null) Text(plek.notitie, maxLines = 1)
                            },
                            leadingContent = {
                                Icon(Icons.Filled.PushPin, contentDescription = null, tint = PlekKleur)
                            },
                            modifier = androidx.compose.ui.Modifier.clickable { onKies(plek.id) },
                        )
                    }
                }
            }
        }
    }
}

/** Het invulpaneel voor een plek-pin: naam, notitie en de huidige positie. */
@Composable
fun PlekInvulPaneel(
    concept: PlekConcept,
    toonZoekKnop: Boolean,
    onNaam: (String) -> Unit,
    onNotitie: (String) -> Unit,
    onWaarIkNuBen: () -> Unit,
    onZoek: () -> Unit,
    onOpslaan: () -> Unit,
    onAnnuleer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The background is applied before the padding, so the surface with its rounded top corners
    // covers the 16 dp inset; imePadding then lifts the panel above the keyboard.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .padding(16.dp)
            .imePadding(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A null plekId marks a new pin; any other value means an existing place is being edited.
        Text(if (concept.plekId == null) "Plek pinnen" else "Plek wijzigen", style = MaterialTheme.typography.titleMedium)
        Text("Sleep de pin, of tik op de kaart waar hij moet staan.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // While a position is being fetched, the button is disabled and a spinner replaces the
            // location icon, which blocks repeated requests from this button.
            OutlinedButton(onClick = onWaarIkNuBen, modifier = Modifier.weight(1f), enabled = !concept.bezigMetPositie) {
                if (concept.bezigMetPositie) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Filled.MyLocation, contentDescription = null, modifier = Modifier.size(16.dp))
                }
                Text("Waar ik nu ben", modifier = Modifier.padding(start = 6.dp), maxLines = 1)
            }
            // The address search button is optional; when it is hidden, the location button is the
            // only weighted child and takes the full row.
            if (toonZoekKnop) {
                OutlinedButton(onClick = onZoek, modifier = Modifier.weight(1f)) { Text("Zoek adres") }
            }
        }
        // Both text fields are controlled by the concept: each keystroke goes out through the
        // callback, and the field shows only what the caller writes back into the concept.
        OutlinedTextField(
            value = concept.naam,
            onValueChange = onNaam,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Naam") },
            placeholder = { Text("Dorpsbar, camping, markt…") },
            singleLine = true,
        )
        OutlinedTextField(
            value = concept.notitie,
            onValueChange = onNotitie,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Notitie") },
            singleLine = false,
            maxLines = 3,
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            TextButton(onClick = onAnnuleer) { Text("Annuleren") }
            // Enabled state comes entirely from concept.kanOpslaan, and the label switches to
            // Bezig… while bezigMetOpslaan is true; whether saving also disables the button is
            // decided by PlekConcept.
            Button(onClick = onOpslaan, enabled = concept.kanOpslaan) {
                Text(if (concept.bezigMetOpslaan) "Bezig…" else "Opslaan")
            }
        }
    }
}

/**
 * De gedeelde vorm van de kaartjes.
 *
 * @param modifier de layout-positie van het kaartje.
 * @param inhoud de rijen binnen het kaartje.
 */
@Composable
private fun KaartjeVlak(
    modifier: Modifier = Modifier,
    inhoud: @Composable () -> Unit,
) {
    // The modifier order matters: the outer padding leaves a 12 dp side and bottom margin outside
    // the rounded surface, then the background is drawn, and the final padding gives 12 dp of
    // space inside it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .padding(bottom = 12.dp)
            .background(
                MaterialTheme.colorScheme.surface,
                RoundedCornerShape(16.dp),
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // The content runs inside this Column, so rows passed by the cards stack from the top and
        // can use Column scope modifiers such as weight.
        inhoud()
    }
}

/** De kleur van de plek-pins. */
val PlekKleur: Color = Color(0xFF4FC3F7)
