/*
 * Compose form fields for filing a bug report or a feature wish. Each field holds no state of its
 * own (apart from OnderdeelField's menu flag): the caller passes in the current value, gets
 * changes through a callback, and recomposes with the new value. SoortField and ErnstField both
 * draw ChoiceCard and look up its explanation line by key in the two maps below. FieldLabel heads
 * every field and marks required ones.
 */
package nl.wellevik.kampvuur.ui.wensen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.WensKeuzeDto
import nl.wellevik.kampvuur.ui.common.KampvuurChip
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * Looked up with WensKeuzeDto.key in ErnstField; a key that is missing here gives an empty
 * explanation line through orEmpty, not an error.
 */
val ernstUitleg = mapOf(
    "kapot" to "ik kan er niet mee verder",
    "hinderlijk" to "het werkt, maar het zit in de weg",
    "cosmetisch" to "het ziet er niet uit",
)

/**
 * Keyed by the same strings SoortField sends to onSelect, so "bug" and "wens" must match that
 * list.
 */
val soortUitleg = mapOf(
    "bug" to "iets is stuk of doet niet wat het moet",
    "wens" to "iets dat er nog niet is",
)

/**
 * wat is het: een bug of een wens. verplicht veld.
 */
@Composable
fun SoortField(soort: String, onSelect: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
        FieldLabel("Wat is het?", required = true)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The key, not the label, is both sent to onSelect and compared with soort; a soort
            // that matches neither key leaves both cards unselected. weight(1f) gives each card
            // half the row.
            listOf("bug" to "Bug", "wens" to "Wens").forEach { (sleutel, label) ->
                ChoiceCard(
                    label = label,
                    uitleg = soortUitleg[sleutel].orEmpty(),
                    selected = soort == sleutel,
                    onClick = { onSelect(sleutel) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/** één regel die iedereen herkent, met een teller van het aantal tekens. */
@Composable
fun TitelField(titel: String, maxLength: Int, onChange: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) on the label pushes the counter to the right edge.
            FieldLabel("Titel", modifier = Modifier.weight(1f), required = true)
            // The counter only reports length and nothing here clips input, so with maxLength 60 a
            // 65-character title shows "65/60"; any limit has to be applied in onChange.
            Text(
                text = "${titel.length}/$maxLength",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.5.sp,
            )
        }
        OutlinedTextField(
            value = titel,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        Text(
            text = "Eén regel waaraan iedereen het herkent.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.5.sp,
        )
    }
}

/**
 * Multi-line text field whose hint below the box changes with isBug.
 */
@Composable
fun OmschrijvingField(omschrijving: String, isBug: Boolean, onChange: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        FieldLabel("Omschrijving", required = true)
        OutlinedTextField(
            value = omschrijving,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth(),
            minLines = 5,
        )
        // isBug only picks the hint; the field itself behaves the same for bugs and wishes.
        Text(
            text = if (isBug) "Wat deed je, wat gebeurde er, en wat verwachtte je?"
            else "Wat wil je kunnen, en waarom is dat handig?",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.5.sp,
        )
    }
}

/**
 * Hoe erg het is. optioneel; de keuzes komen binnen als lijst.
 */
@Composable
fun ErnstField(
    selected: String?,
    keuzes: List<WensKeuzeDto>,
    onSelect: (String?) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
        FieldLabel("Hoe erg is het?")
        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
            // Cards appear in list order, and an empty keuzes shows just the label. Clicking
            // always sends it.key and this field never calls onSelect(null), so it offers no way
            // back to "no choice".
            keuzes.forEach {
                ChoiceCard(
                    label = it.label,
                    uitleg = ernstUitleg[it.key].orEmpty(),
                    selected = selected == it.key,
                    onClick = { onSelect(it.key) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Waar in de app. een knop die een menu toont; "weet ik niet" kiest null.
 */
@Composable
fun OnderdeelField(
    selected: String?,
    opties: List<String>,
    onSelect: (String?) -> Unit,
) {
    // The only state in the file; it is remembered per composition, so it falls back to closed if
    // the field leaves the screen.
    var expanded by remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
        FieldLabel("Waar in de app?")
        // Wrapping the row and the menu in one Box makes the DropdownMenu open anchored at the
        // row.
        Box(contentAlignment = Alignment.TopStart) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .border(BorderStroke(1.dp, MaterialTheme.colorScheme.outline), RoundedCornerShape(9.dp))
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(9.dp))
                    .clickable { expanded = true }
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null selection shows the placeholder in the muted colour so it reads as unset.
                Text(
                    text = selected ?: "weet ik niet",
                    modifier = Modifier.weight(1f),
                    color = if (selected == null) MaterialTheme.colorScheme.onSurfaceVariant
                    else MaterialTheme.colorScheme.onSurface,
                )
            }
            // Dismissing by tapping outside closes the menu without calling onSelect, so the
            // previous choice stays.
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // Always listed first, even when opties is empty, so null can be chosen again
                // after picking an option.
                DropdownMenuItem(
                    text = { Text("weet ik niet") },
                    onClick = {
                        expanded = false
                        onSelect(null)
                    },
                )
                // Each item closes the menu before reporting its option, the same as the null
                // entry.
                opties.forEach { optie ->
                    DropdownMenuItem(
                        text = { Text(optie) },
                        onClick = {
                            expanded = false
                            onSelect(optie)
                        },
                    )
                }
            }
        }
    }
}

/**
 * Elk platform waar je het merkt; zonder opties worden web, ios en android getoond.
 */
@Composable
fun PlatformField(
    gekozen: Set<String>,
    opties: List<String>,
    onToggle: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
        FieldLabel("Waar merk je het?")
        // An empty opties falls back to web, ios and android. onToggle receives only the platform
        // string; the caller adds it to or removes it from gekozen, and a chip counts as selected
        // by set membership.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            (opties.ifEmpty { listOf("web", "ios", "android") }).forEach { platform ->
                KampvuurChip(
                    label = platform,
                    selected = platform in gekozen,
                    onClick = { onToggle(platform) },
                )
            }
        }
    }
}

@Composable
fun FieldLabel(label: String, modifier: Modifier = Modifier, required: Boolean = false) {
    // The modifier goes on the row so TitelField can give the label its weight.
    Row(modifier = modifier) {
        Text(text = label, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
        // The asterisk is a separate Text so it alone can take the error colour.
        if (required) {
            Text(
                text = " *",
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Een keuze-kaart, zelfde voor soort en ernst.
 */
@Composable
fun ChoiceCard(
    label: String,
    uitleg: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read from a composition local; only accentTextOnSoft is used, for the text of a selected
    // card.
    val kleuren = LocalKampvuurExtraColors.current
    // Selection switches background, border and text colour together, so all three follow from the
    // one flag.
    val achtergrond = if (selected) MaterialTheme.colorScheme.primaryContainer
    else MaterialTheme.colorScheme.surface
    val rand = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
    val tekst = if (selected) kleuren.accentTextOnSoft else MaterialTheme.colorScheme.onSurface

    // Padding comes after clickable and background, so the click area and the rounded fill cover
    // the whole card including its inner spacing.
    Column(
        modifier = modifier
            .background(achtergrond, RoundedCornerShape(10.dp))
            .border(BorderStroke(1.dp, rand), RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 13.dp, vertical = 11.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text(label, color = tekst, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
        // The explanation takes the selected text colour only when selected; an empty uitleg still
        // lays out an empty line.
        Text(
            text = uitleg,
            color = if (selected) tekst else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
        )
    }
}
