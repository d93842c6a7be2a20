/*
 * Compose building blocks for a wish-and-bug screen: coloured pill badges, a vote button row, a
 * follow toggle and a credit indicator with a matching text summary. Most badges go through
 * WensPill, which clips to a pill shape, fills it, optionally adds a border and pads the label.
 * Status and kind strings pick their colours through when-branches with a neutral fallback.
 * Colours come from MaterialTheme and the LocalKampvuurExtraColors composition local. The vote row
 * and follow pill hold no state: they only report clicks to the caller that owns the selection.
 */
package nl.wellevik.kampvuur.ui.wensen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.WensStemniveauDto
import nl.wellevik.kampvuur.network.dto.WensTegoedDto
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * A 999dp corner radius is larger than half of any pill height here, so the ends always round into
 * full semicircles; WensPill and FollowPill share this shape.
 */
private val PillShape = RoundedCornerShape(999.dp)

/**
 * Een pill-badge: gevulde achtergrond + gekleurde tekst, optioneel met kleine rand (bv "blijft
 * liggen").
 */
@Composable
fun WensPill(
    label: String,
    background: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
    borderColor: Color? = null,
) {
    // Clip comes before background so the fill follows the rounded shape instead of a rectangle.
    val base = modifier
        .clip(PillShape)
        .background(background)
    // When a border colour is given, the 1dp stroke uses the same pill shape and is drawn over the
    // fill; without one, no stroke is added.
    val bordered = if (borderColor != null) base.border(
        BorderStroke(1.dp, borderColor),
        PillShape,
    ) else base

    // Padding comes after clip, fill and border, so the space around the label sits inside the
    // coloured area.
    Box (bordered.padding(horizontal = 8.dp, vertical = 3.dp)) {
        Text(
            text = label,
            color = textColor,
            fontSize = 10.5.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Neutrale pill-kleuren (outline-rand + on-surface-variant tekst). */
@Composable
fun neutralPillColors(): Pair<Color, Color> =
    MaterialTheme.colorScheme.outline to MaterialTheme.colorScheme.onSurfaceVariant

/**
 * "wens" (primary-container + accent-text-on-soft) / "bug" (error-soft + error).
 */
@Composable
fun WensSoortPill(soort: String, modifier: Modifier = Modifier) {
    val extra = LocalKampvuurExtraColors.current
    // Only the exact string "bug" gets error styling; any other value, including an empty or
    // unknown one, shows as "wens" with the label "wens".
    when (soort) {
        "bug" -> WensPill(
            label = "bug",
            background = MaterialTheme.colorScheme.error.copy(alpha = 0.15f),
            textColor = MaterialTheme.colorScheme.error,
            modifier = modifier,
        )
        else -> WensPill(
            label = "wens",
            background = MaterialTheme.colorScheme.primaryContainer,
            textColor = extra.accentTextOnSoft,
            modifier = modifier,
        )
    }
}

/** Ernstniveau-pill: neutrale kleuren met dunne rand, gelijk voor elk ernstniveau. */
@Composable
fun WensErnstPill(ernst: String, label: String, modifier: Modifier = Modifier) {
    // The outline colour becomes the border and onSurfaceVariant the text, on a transparent fill,
    // so every level looks the same and only the label differs.
    val (border, text) = neutralPillColors()
    WensPill(
        label = label,
        background = Color.Transparent,
        textColor = text,
        modifier = modifier,
        borderColor = border,
    )
}

/** Achtergrond- en tekstkleur per wens-status. */
@Composable
fun wensStatusColors(status: String): Pair<Color, Color> {
    val extra = LocalKampvuurExtraColors.current
    // Any unlisted status, for example "nieuw", falls to an outline fill at 0.01 alpha, which is
    // nearly invisible, with onSurfaceVariant text.
    return when (status) {
        "in_aanbouw" -> MaterialTheme.colorScheme.primaryContainer to extra.accentTextOnSoft
        "live" -> extra.success.copy(alpha = 0.18f) to extra.success
        "afgewezen" ->
            MaterialTheme.colorScheme.error.copy(alpha = 0.15f) to MaterialTheme.colorScheme.error

        else -> MaterialTheme.colorScheme.outline.copy(alpha = 0.01f) to MaterialTheme.colorScheme.onSurfaceVariant
    }
}

/**
 * Pairs wensStatusColors with a border that only fallback statuses get, so their almost
 * transparent fill still shows an edge.
 */
@Composable
fun WensStatusPill(status: String, label: String, modifier: Modifier = Modifier) {
    val (bg, text) = wensStatusColors(status)
    // These three strings must match the named branches in wensStatusColors, or a status would get
    // both a visible fill and an outline.
    val border = when (status) {
        "in_aanbouw", "live", "afgewezen" -> null
        else -> MaterialTheme.colorScheme.outline
    }
    WensPill(label = label, background = bg, textColor = text, modifier = modifier, borderColor = border)
}

/** Waarschuwingskleurige "blijft liggen · N dagen"-pill. */
@Composable
fun WensBlijftLiggenPill(days: Int, modifier: Modifier = Modifier) {
    // The day count is inserted into the label as given; the border uses the same tertiary colour
    // at half alpha.
    WensPill(
        label = "blijft liggen · $days dagen",
        background = MaterialTheme.colorScheme.tertiary.copy(alpha = 0.18f),
        textColor = MaterialTheme.colorScheme.tertiary,
        modifier = modifier,
        borderColor = MaterialTheme.colorScheme.tertiary.copy(alpha = 0.5f),
    )
}

/**
 * De stemknoppen 1-4 + "geen". Gelijk verdeelde cellen met vaste hoogte, zodat 4 categorieën + "geen" altijd netjes verdelen.
 */
@Composable
fun VoteButtonsRow(
    selected: Int?,
    onSelect: (Int?) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // A null value stands for "geen"; the list order fixes the cells from left to right.
    val options = listOf("1" to 1, "2" to 2, "3" to 3, "4" to 4, "geen" to null)
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
        for ((text, value) in options) {
            // When selected is null, the "geen" cell counts as selected, so exactly one cell is
            // highlighted when selected is null or 1 to 4.
            val isSelected = selected == value
            // weight(1f) gives all five cells equal width, whatever the label length.
            Box(
                Modifier
                    .weight(1f)
                    .height(44.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent,
                    )
                    .then(
                        if (isSelected) {
                            // A selected cell has a primary fill and no border; unselected cells
                            // have a transparent fill and an outline.
                            Modifier
                        } else {
                            Modifier.border(
                                BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                                RoundedCornerShape(8.dp),
                            )
                        },
                    )
                    .clickable(enabled = enabled, role = Role.Button) {
                        // Tapping the selected cell clears the choice: with selected 3, tapping
                        // "3" sends null, and tapping "2" sends 2; tapping "geen" always sends
                        // null. When enabled is false, taps do nothing but the highlight still
                        // shows.
                        onSelect(if (isSelected) null else value)
                     },
                contentAlignment = Alignment.Center,
            ) {
                // Selected text uses the background colour so it contrasts with the primary fill.
                Text(
                    text = text,
                    color = if (isSelected)
                        MaterialTheme.colorScheme.background
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.SemiBold,
                )
            }
        }
    }
}

/** Volg-knop als pill ("volgt" / "volgen"). */
@Composable
fun FollowPill(following: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val extra = LocalKampvuurExtraColors.current
    val label = if (following) "volgt" else "volgen"
    val background = if (following) MaterialTheme.colorScheme.primaryContainer else Color.Transparent
    val textColor = if (following) extra.accentTextOnSoft else MaterialTheme.colorScheme.onSurfaceVariant
    val borderColor = if (following) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
    // The argument-free heightIn is the private extension below and fixes the height at 29dp; the
    // border is always drawn, in primary when following and in outline when not.
    Box(
        modifier
            .heightIn()
            .clip(PillShape)
            .background(background)
            .border(BorderStroke(1.dp, borderColor), PillShape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Text(label, color = textColor, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
    }
}

/** Vaste hoogte van 29dp voor de volg-pill. */
private fun Modifier.heightIn(): Modifier = this.then(Modifier.height(29.dp))

/**
 * Een rij stippen per stemniveau voor de tegoed-bovenbalk
 * (P1 = afgerond vierkantje, overige niveaus = ronde stip).
 */
@Composable
fun TegoedDots(niveaus: List<WensStemniveauDto>, modifier: Modifier = Modifier) {
    // Levels are 10dp apart, dots within a level 3dp apart.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // Alleen niveaus met een vast maximum krijgen stippen.
        for (n in niveaus.filter { it.maximum != null }) {
            Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
                // The filter already excludes a null maximum, so the fallback 0 only satisfies the
                // type. With maximum 3 and gebruikt 1, one dot is filled and two are only
                // outlined; if gebruikt is over the maximum, every dot is filled.
                repeat(n.maximum ?: 0) { i ->
                    val on = i < n.gebruikt
                    // Level 1 gets a 3dp radius, a rounded square at 11dp size; other levels get a
                    // full circle.
                    val shape = RoundedCornerShape(
                        if (n.niveau == 1) 3.dp else 999.dp, // P1 iets afgerond vierkantje; overige niveaus ronde stip.
                    )
                    Box(
                        Modifier
                            .size(11.dp)
                            .clip(shape)
                            .background(if (on) MaterialTheme.colorScheme.primary else Color.Transparent)
                            .border(
                                BorderStroke(1.5.dp, MaterialTheme.colorScheme.primary),
                                shape,
                            ),
                    )
                }
            }
        }
    }
}

/** Tekstuele samenvatting van het tegoed. */
fun tegoedSummaryText(tegoed: WensTegoedDto): String {
    // Only the first level-1 entry is checked, if there is one.
    val p1 = tegoed.niveaus.firstOrNull { it.niveau == 1 }
    return when {
        // A null "over" counts as 1, so a missing value never shows the exhausted message; 0 or
        // less replaces the whole summary with it, whatever the other levels show.
        p1 != null && (p1.over ?: 1) <= 0 -> "Je P1's zijn op — ruil er een in."
        else -> tegoed.niveaus
            .filter { it.maximum != null }
            .joinToString(" · ") { "P${it.niveau}: nog ${it.over ?: 0}" }
    }
}
