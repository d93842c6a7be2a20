/*
 * Draws the Haard overlay: a full-screen scrim and a bottom sheet at 88% of the height whose slide
 * or fade follows fractie, with a title row, a search field and either search results or a tile
 * grid below it. The search text belongs to the caller: the field reports edits through
 * onZoektekst and reads zoektekst back, and any non-blank value swaps the grid for the results of
 * HaardZoekbron.zoek. Tegels puts functions that isNieuw reports and that are not in the bar in a
 * separate top section, then lists all visible functions. Every tap leaves through onTik,
 * onZoektreffer, onDej or onSluiten; the sheet keeps no state of its own.
 */
package nl.wellevik.kampvuur.ui.navigatie.onderdelen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import nl.wellevik.kampvuur.ui.common.MemberAvatar
import nl.wellevik.kampvuur.ui.navigatie.Functie
import nl.wellevik.kampvuur.ui.navigatie.NavigatieTellers
import nl.wellevik.kampvuur.ui.navigatie.regels.HaardTreffer
import nl.wellevik.kampvuur.ui.navigatie.regels.HaardZoekbron
import nl.wellevik.kampvuur.ui.navigatie.regels.isNieuw
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * De haard: het complete menu als tegels, met "Nieuw in Kampvuur" voor nieuwe functies buiten je
 * balk en een zoekveld erboven dat kanalen, mensen en functies doorzoekt. [fractie] is hoe ver hij
 * open staat (0..1); met [reduceMotion] vervaagt hij in plaats van te schuiven.
 */
@Composable
fun HaardSheet(
    zichtbaar: List<Functie>,
    balk: List<Functie?>,
    gezienIds: Set<String>,
    tellers: NavigatieTellers,
    vandaag: LocalDate,
    zoektekst: String,
    onZoektekst: (String) -> Unit,
    zoekbron: HaardZoekbron,
    fractie: Float,
    reduceMotion: Boolean,
    onTik: (Functie) -> Unit,
    onZoektreffer: (HaardTreffer) -> Unit,
    onDej: () -> Unit,
    onSluiten: () -> Unit,
) {
    // The scrim's darkness is 0.45 × fractie, so it is invisible when closed and 0.45 black when
    // fully open (fractie 0.5 gives 0.225). indication = null means a tap on it shows no ripple.
    Box(Modifier.fillMaxSize()) {
        // The scrim closes the Haard on a tap outside the sheet.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.45f * fractie))
                .clickable(remember { MutableInteractionSource() }, indication = null, onClick = onSluiten),
        )
        // The sheet is drawn after the scrim, so taps on the sheet reach the sheet and not the
        // scrim behind it.
        Surface(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .fillMaxHeight(0.88f)
                .graphicsLayer {
                    // Only one property follows fractie. Example: with fractie 0.25 and a sheet
                    // 1000 px tall, translationY is 750 px, so three quarters sit below the screen
                    // edge. With reduceMotion the sheet stays in place at alpha 0.25. At fractie 1
                    // both give the fully shown sheet.
                    if (reduceMotion) alpha = fractie else translationY = (1f - fractie) * size.height
                },
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            // The navigation-bar inset keeps the tiles and results above the system navigation
            // bar, because the sheet itself reaches the bottom edge.
            Column(Modifier.windowInsetsPadding(WindowInsets.navigationBars).padding(horizontal = 16.dp)) {
                Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Haard", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                    // "Aanpassen" only calls onDej; the sheet does not close itself here.
                    TextButton(onClick = onDej) { Text("Aanpassen") }
                }
                // The field is controlled. It shows only zoektekst, so typing appears only once
                // the caller stores the new text and passes it back.
                OutlinedTextField(
                    value = zoektekst,
                    onValueChange = onZoektekst,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    placeholder = { Text("Zoek kanalen, mensen en functies") },
                    leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                )
                // A text of spaces only counts as blank and keeps the tiles, which fits zoek
                // trimming the term and returning nothing for it. The search runs again on every
                // recomposition with non-blank text, because the results are not remembered.
                if (zoektekst.isNotBlank()) {
                    Zoektreffers(zoekbron.zoek(zoektekst), tellers, onZoektreffer)
                } else {
                    Tegels(zichtbaar, balk, gezienIds, tellers, vandaag, onTik)
                }
            }
        }
    }
}

/**
 * Lays out the tiles. When any function is new and outside the bar, the grid shows a "Nieuw in
 * Kampvuur" section followed by an "Alles" section; otherwise it shows one flat grid without
 * headings.
 */
@Composable
private fun Tegels(
    zichtbaar: List<Functie>,
    balk: List<Functie?>,
    gezienIds: Set<String>,
    tellers: NavigatieTellers,
    vandaag: LocalDate,
    onTik: (Functie) -> Unit,
) {
    // New functions never land in the bar unasked; outside it they get their own row on top.
    val nieuw = zichtbaar.filter { isNieuw(it, gezienIds, vandaag) && it !in balk }
    // Adaptive columns fit as many cells of at least 96dp as the width allows. Example: 328dp of
    // content (360dp minus 2 × 16dp padding) gives (328 + 8) / (96 + 8) = 3.2, so 3 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 96.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (nieuw.isNotEmpty()) {
            // maxLineSpan lets a heading take a whole grid row instead of one cell.
            item(span = { GridItemSpan(maxLineSpan) }) { SectieKop("Nieuw in Kampvuur") }
            // These functions appear a second time in the full list, keyed by their plain id. The
            // "nieuw-" prefix keeps the keys unique, because a lazy grid rejects duplicate keys.
            items(nieuw, key = { "nieuw-${it.id}" }) { Tegel(it, nieuw = true, tellers, onTik) }
            item(span = { GridItemSpan(maxLineSpan) }) { SectieKop("Alles") }
        }
        // The label flag is recomputed here without the bar check. A function that is new but
        // already in the bar is missing from the top section, yet still shows NIEUW in this list.
        items(zichtbaar, key = { it.id }) { Tegel(it, isNieuw(it, gezienIds, vandaag), tellers, onTik) }
    }
}

@Composable
private fun SectieKop(tekst: String) {
    Text(
        tekst,
        modifier = Modifier.padding(top = 8.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * One clickable tile: icon with count badge, name, and an optional NIEUW pill. A tap on any part
 * of it calls onTik with this function.
 */
@Composable
private fun Tegel(functie: Functie, nieuw: Boolean, tellers: NavigatieTellers, onTik: (Functie) -> Unit) {
    Column(
        Modifier
            .background(LocalKampvuurExtraColors.current.sunken, RoundedCornerShape(14.dp))
            .clickable { onTik(functie) }
            .padding(vertical = 12.dp, horizontal = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val telling = functie.telling(tellers)
        // The badge appears only for counts above zero and is capped: 7 shows "7", 150 shows
        // "99+".
        BadgedBox(badge = { if (telling > 0) Badge { Text(if (telling > 99) "99+" else "$telling") } }) {
            Icon(functie.icoon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        }
        // Long names wrap over two lines instead of being cut off.
        Text(
            functie.naam,
            modifier = Modifier.padding(top = 6.dp),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            maxLines = 2,
        )
        // The caller decides the flag. It is true for every tile in the new section, and in the
        // full list it follows isNieuw.
        if (nieuw) {
            Text(
                "NIEUW",
                modifier = Modifier
                    .padding(top = 4.dp)
                    .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(999.dp))
                    .padding(horizontal = 6.dp, vertical = 1.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * A non-empty result list becomes a list of rows. An empty one shows "Niets gevonden." and returns
 * early, so no list is built.
 */
@Composable
private fun Zoektreffers(treffers: List<HaardTreffer>, tellers: NavigatieTellers, onZoektreffer: (HaardTreffer) -> Unit) {
    if (treffers.isEmpty()) {
        Text(
            "Niets gevonden.",
            modifier = Modifier.padding(vertical = 16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        return
    }
    LazyColumn {
        // The items have no key, so rows are identified by position, in the order zoek returns
        // them: functions, then channels, then people.
        items(treffers) { treffer ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { onZoektreffer(treffer) }
                    .padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // HaardTreffer is sealed, so this when must cover every subtype; adding a new kind
                // of result fails to compile here until it gets a branch.
                when (treffer) {
                    is HaardTreffer.Functietreffer -> {
                        Icon(treffer.functie.icoon, contentDescription = null, modifier = Modifier.size(28.dp))
                        // Function results show their description as the second line and the same
                        // count the tile would show.
                        TrefferTekst(treffer.functie.naam, treffer.functie.omschrijving, treffer.functie.telling(tellers))
                    }
                    is HaardTreffer.Kanaal -> {
                        Icon(Icons.Filled.Tag, contentDescription = null, modifier = Modifier.size(28.dp))
                        // Channel results use their unread count for the badge.
                        TrefferTekst(treffer.naam, "Kanaal", treffer.ongelezen)
                    }
                    is HaardTreffer.Persoon -> {
                        MemberAvatar(treffer.avatarUrl, treffer.naam, 28.dp)
                        // People always pass 0, so they never get a badge.
                        TrefferTekst(treffer.naam, "Privébericht", 0)
                    }
                }
            }
        }
    }
}

/**
 * Emits the text column and the optional badge straight into the caller's Row. The column has no
 * weight, so the badge sits right after the text, not at the row's end. Unlike the tile badge it
 * is not capped: 150 shows "150".
 */
@Composable
private fun TrefferTekst(titel: String, onder: String, telling: Int) {
    Column(Modifier.padding(start = 12.dp)) {
        Text(titel, style = MaterialTheme.typography.bodyLarge)
        Text(onder, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    if (telling > 0) Badge(Modifier.padding(start = 8.dp)) { Text("$telling") }
}
