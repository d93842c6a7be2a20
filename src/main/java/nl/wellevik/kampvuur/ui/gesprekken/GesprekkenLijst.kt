/*
 * Builds the scrollable conversation list as a single LazyColumn: an optional favourites strip,
 * the member conversations either flat or split by `soort` into a channels section and a private
 * section, and a collapsible list of other channels that each have a join button. The caller owns
 * all the state, including the grouping flag, whether the other-channels section is open, and
 * which ids have a join in progress. User actions are only reported back through the callbacks.
 * `andereKanaalWeergave` maps a `ChannelDto` into the same `GesprekWeergave` shape, so those rows
 * reuse `GesprekRow` with a join action.
 */
package nl.wellevik.kampvuur.ui.gesprekken

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.ui.gesprekken.components.FavorietenStrip
import nl.wellevik.kampvuur.ui.gesprekken.components.GesprekRow
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte

/**
 * De gecombineerde gesprekkenlijst: een favorietenstrip bovenaan, daaronder de gewone rijen
 * (optioneel opgesplitst in "Kanalen" en "Privé") en onderaan de inklapbare "Andere kanalen"-
 * sectie met meedoen-knoppen.
 */
@Composable
fun GesprekkenLijst(
    favorieten: List<GesprekWeergave>,
    gesprekken: List<GesprekWeergave>,
    gegroepeerd: Boolean,
    andereKanalen: List<GesprekWeergave>,
    andereKanalenOpen: Boolean,
    lidmaatschapBezigIds: Set<Int>,
    onOpen: (GesprekWeergave) -> Unit,
    onZetFavoriet: (GesprekWeergave, Boolean) -> Unit,
    onMarkeerGelezen: (GesprekWeergave) -> Unit,
    onToggleAndereKanalen: () -> Unit,
    onMeedoen: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The bottom content padding comes from `vuurknopRuimte()`, so that much extra space follows
    // the last item when the list is scrolled to the end.
    LazyColumn(modifier = modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = vuurknopRuimte())) {
        if (favorieten.isNotEmpty()) {
            // The strip and its divider share one item with a fixed key, so they appear and
            // disappear together. An empty favourites list adds no item at all.
            item(key = "favorieten") {
                FavorietenStrip(favorieten = favorieten, onOpen = onOpen)
                HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
            }
        }

        // Zonder groepsopdeling: één platte lijst in de aangeleverde volgorde. Gegroepeerd:
        // aparte secties met een "Kanalen"- en een "Privégesprekken"-kop.
        if (!gegroepeerd) {
            gesprekRijen(gesprekken, onOpen, onZetFavoriet, onMarkeerGelezen)
        } else {
            // Grouping keeps only rows whose `soort` is exactly "kanaal" or "dm". A row with any
            // other `soort` shows in the flat list but not in either grouped section.
            val gesprekkenAlsKanalen = gesprekken.filter { it.soort == "kanaal" }
            val privegesprekken = gesprekken.filter { it.soort == "dm" }
            if (gesprekkenAlsKanalen.isNotEmpty()) {
                // Each header is added only when its section has rows, so an empty section leaves
                // no dangling header.
                item(key = "kop-kanalen", content = gesprekkenLijstKanalenKop)
                // Every item key in this LazyColumn must be unique, because Compose rejects
                // duplicate keys. This covers the fixed string keys as well as each `sleutel`
                // across favourites-independent rows, both sections and the other channels.
                gesprekRijen(gesprekkenAlsKanalen, onOpen, onZetFavoriet, onMarkeerGelezen)
            }
            if (privegesprekken.isNotEmpty()) {
                item(key = "kop-prive", content = gesprekkenLijstPriveKop)
                gesprekRijen(privegesprekken, onOpen, onZetFavoriet, onMarkeerGelezen)
            }
        }

        // The header stays visible while the section is collapsed, and it still shows the count.
        if (andereKanalen.isNotEmpty()) {
            item(key = "andere-kop") {
                AndereKanalenKop(aantal = andereKanalen.size, open = andereKanalenOpen, onClick = onToggleAndereKanalen)
            }
            if (andereKanalenOpen) {
                // Rows are emitted only while `andereKanalenOpen` is true. In these rows the
                // favourite and mark-read callbacks do nothing, and the trailing slot holds the
                // join button instead.
                items(andereKanalen, key = { it.sleutel }) { ws ->
                    GesprekRow(
                        weergave = ws,
                        onClick = { onOpen(ws) },
                        onToggleFavoriet = {},
                        onMarkeerGelezen = {},
                        geselecteerd = false,
                        actie = {
                            val bezig = ws.doelId in lidmaatschapBezigIds
                            IconButton(onClick = { onMeedoen(ws.doelId) }, modifier = Modifier.size(40.dp), enabled = !bezig) {
                                // While `doelId` is in `lidmaatschapBezigIds`, the button is
                                // disabled and a small spinner replaces the add icon. For example,
                                // with the set {7}, channel 7 shows a spinner and ignores taps
                                // until the caller removes 7 from the set.
                                if (bezig) CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                                else Icon(Icons.Filled.Add, contentDescription = "Meedoen in ${ws.naam}", tint = MaterialTheme.colorScheme.primary)
                            }
                        },
                    )
                    HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                }
            }
        }
    }
}

/** Schrijft [rijen] uit als gesprek-rijen, elk met een scheidingslijn eronder. */
private fun LazyListScope.gesprekRijen(
    rijen: List<GesprekWeergave>,
    onOpen: (GesprekWeergave) -> Unit,
    onZetFavoriet: (GesprekWeergave, Boolean) -> Unit,
    onMarkeerGelezen: (GesprekWeergave) -> Unit,
) {
    // This extension emits one keyed row per entry and is shared by the flat list and both grouped
    // sections, so all three wire the callbacks in the same way.
    items(rijen, key = { it.sleutel }) { ws ->
        GesprekRow(
            weergave = ws,
            onClick = { onOpen(ws) },
            onToggleFavoriet = { onZetFavoriet(ws, it) },
            onMarkeerGelezen = { onMarkeerGelezen(ws) },
        )
        // The divider sits inside the same item as its row, so it scrolls and animates with that
        // row.
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
    }
}

/** Subtiele sectiekop ("Kanalen"/"Privé"): 12,5sp, medium, in `onSurfaceVariant`. */
@Composable
internal fun SectieKop(tekst: String) {
    Text(
        tekst, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.5.sp, fontWeight = FontWeight.Medium,
    )
}

/**
 * The header for the other-channels section makes the whole row clickable to toggle it. With
 * `aantal` 12 it reads "Andere kanalen (12)", and its arrow shows ExpandLess when open and
 * ExpandMore when closed.
 */
@Composable
private fun AndereKanalenKop(aantal: Int, open: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the text beside it already labels the row.
        Icon(if (open) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, null,
            Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text("Andere kanalen ($aantal)", Modifier.padding(start = 6.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.5.sp, fontWeight = FontWeight.Medium)
    }
    // This divider is placed after the Row, so it spans the full width below the clickable area
    // rather than forming part of it.
    HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
}

/** Zet een nog-niet-lid-`ChannelDto` om naar de gedeelde `GesprekWeergave`, zodat hij door
 *  dezelfde `GesprekRow` reist (meedoen-knop als `actie`). */
fun andereKanaalWeergave(kanaal: ChannelDto) = GesprekWeergave(
    sleutel = "kanaal-${kanaal.id}",
    soort = "kanaal",
    doelId = kanaal.id,
    naam = kanaal.name,
    beeld = GesprekBeeld.Kanaal(icoon = kanaal.icon, heeftVoice = kanaal.hasVoice),
    markeringen = listOf(GesprekMarkering.Besloten).takeIf { kanaal.besloten } ?: emptyList(),
    voorproefje = Voorproefje.Geen,
    spraakonderdeel = kanaal.description?.takeIf { it.isNotBlank() },
    null,
    0,
    false,
    false,
)
