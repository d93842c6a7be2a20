/*
 * Draws the floating bottom bar: a Surface holding a row of slots and, on top of it, a round fire
 * button shifted up so it sticks out above the bar. If every slot is empty, the row shows only a
 * "Kies je knoppen" button right of the fire gap. Otherwise the first two slots sit left of an
 * 80dp gap and the rest sit right of it, each slot drawn by BalkPlek with equal weight. The fire
 * button forwards taps and long presses, switches to a close icon while haardOpen, and can carry a
 * red dot. The bar's own measured height is reported through onInnerHoogte in Dp.
 */
package nl.wellevik.kampvuur.ui.navigatie.onderdelen

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.ui.navigatie.Functie
import nl.wellevik.kampvuur.ui.navigatie.NavigatieTellers
import nl.wellevik.kampvuur.ui.navigatie.VUURKNOP_UITSTEEK
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/** Doorsnede van de vuurknop. */
private val VUURKNOP_MAAT = 64.dp

/**
 * De zwevende onderbalk: twee plekken links en twee rechts van de vuurknop, die
 * [VUURKNOP_UITSTEEK] boven de balk uitsteekt. Zonder gekozen knoppen staat naast het vuur
 * "Kies je knoppen". De gemeten hoogte van de balk zelf (zonder uitsteek) gaat naar [onInnerHoogte].
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun KampvuurBalk(
    balk: List<Functie?>,
    huidige: Functie,
    haardOpen: Boolean,
    tellers: NavigatieTellers,
    vuurStipBrandt: Boolean,
    onTik: (Functie) -> Unit,
    onVuurTik: () -> Unit,
    onVuurLangIndrukken: () -> Unit,
    onOmdein: () -> Unit,
    onInnerHoogte: (Dp) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The density is read once here so the pixel size from onSizeChanged can be turned into Dp.
    val dichtheid = LocalDensity.current
    // Both children align to the top centre, so the fire button's top starts level with the bar's
    // top before its upward offset.
    Box(modifier, contentAlignment = Alignment.TopCenter) {
        // onSizeChanged fires after the first layout and again whenever the size changes. The
        // inset padding lies inside this Surface, so the reported height is the 64dp row plus the
        // navigation-bar inset (for example 64 + 24 = 88dp).
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged { onInnerHoogte(with(dichtheid) { it.height.toDp() }) },
            color = LocalKampvuurExtraColors.current.balk,
            shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
            shadowElevation = 8.dp,
        ) {
            // The inset padding comes before height(64.dp), so the 64dp applies to the content
            // inside it and the inset adds to it.
            Row(
                Modifier.windowInsetsPadding(WindowInsets.navigationBars).height(64.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // all is also true for an empty list. The left weighted spacer and the right
                // weighted button split the space on each side of the gap, so the button fills the
                // right half.
                if (balk.all { it == null }) {
                    Spacer(Modifier.weight(1f))
                    // The gap is VUURKNOP_MAAT + 16dp = 80dp, the same as in the filled row, so
                    // nothing is laid out under the fire button.
                    Spacer(Modifier.width(VUURKNOP_MAAT + 16.dp))
                    TextButton(onClick = onOmdein, modifier = Modifier.weight(1f)) { Text("Kies je knoppen") }
                } else {
                    // With four slots this gives two on each side. A three-slot list gives two
                    // left and one right, and any slots after the fourth all go right. Null slots
                    // still take their weighted space, so the others keep their positions.
                    balk.take(2).forEach { BalkPlek(it, huidige, tellers, onTik) }
                    Spacer(Modifier.width(VUURKNOP_MAAT + 16.dp))
                    balk.drop(2).forEach { BalkPlek(it, huidige, tellers, onTik) }
                }
            }
        }
        // Drawn after the bar and shifted up, so it sticks out above it; the offset does not
        // change the measured height.
        Box(
            Modifier
                .offset(y = -VUURKNOP_UITSTEEK)
                .size(VUURKNOP_MAAT)
                .background(MaterialTheme.colorScheme.primary, CircleShape)
                .combinedClickable(
                    onClick = onVuurTik,
                    onLongClick = onVuurLangIndrukken,
                    role = Role.Button,
                )
                .semantics { contentDescription = if (haardOpen) "Haard sluiten" else "Vuur" },
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no description of its own because the Box's semantics carry "Haard
            // sluiten" or "Vuur", matching the icon that is shown.
            Icon(
                if (haardOpen) Icons.Filled.Close else Icons.Filled.LocalFireDepartment,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onPrimary,
                modifier = Modifier.size(32.dp),
            )
            // The dot is drawn inside the circle at its top-end corner, in the theme's error
            // colour, above the icon because it comes later.
            if (vuurStipBrandt) {
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 6.dp, end = 6.dp)
                        .size(12.dp)
                        .background(MaterialTheme.colorScheme.error, CircleShape),
                )
            }
        }
    }
}

// Eén plek in de balk: icoon met badge en de naam; een lege plek houdt alleen zijn ruimte.
@Composable
private fun RowScope.BalkPlek(
    functie: Functie?,
    huidige: Functie,
    tellers: NavigatieTellers,
    onTik: (Functie) -> Unit,
) {
    if (functie == null) {
        Spacer(Modifier.weight(1f))
        return
    }
    // The slot counts as chosen when it equals huidige. The flag drives both the colour and the
    // selected state that selectable reports for the tab role.
    val gekozen = functie == huidige
    val kleur = if (gekozen) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    // Every filled or empty slot takes weight 1, so they share the width left after the 80dp gap
    // equally: on a 360dp-wide row each of four slots gets (360 − 80) / 4 = 70dp.
    Column(
        Modifier
            .weight(1f)
            .fillMaxHeight()
            .selectable(selected = gekozen, role = Role.Tab, onClick = { onTik(functie) }),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        val telling = functie.telling(tellers)
        // Same cap as the Haard tiles: counts above 99 show "99+", and zero or less shows no
        // badge.
        BadgedBox(badge = { if (telling > 0) Badge { Text(if (telling > 99) "99+" else "$telling") } }) {
            Icon(functie.icoon, contentDescription = null, tint = kleur)
        }
        // The name is limited to one line with an ellipsis, because a slot is narrower than a
        // tile, which allows two lines.
        Text(
            functie.naam,
            color = kleur,
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}
