/*
 * Draws a horizontally scrolling row with one tab segment for each ZoekTab entry and reports taps
 * back to the caller. ZoekSegmentRow keeps no selection state of its own. The highlight moves only
 * when the caller recomposes it with a new geselecteerd after onSelect. ZoekSegment draws each tab
 * as a 32dp pill inside a touch box that is at least 48dp tall.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.ui.theme.backgroundDark

/**
 * [ZoekSegmentRow] - segmented navigatie (Zoeken · Media · Links · Documenten).
 * het actieve tab krijgt de accentkleur, de rest de surface-kleur met een rand.
 */
@Composable
fun ZoekSegmentRow(
    geselecteerd: ZoekTab,
    onSelect: (ZoekTab) -> Unit,
    modifier: Modifier = Modifier,
    ) {
    // horizontalScroll comes before padding, so the 16dp inset is part of the scrolled content and
    // scrolls away with it instead of staying as a fixed margin.
    Row(
        modifier = modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Segment order follows the enum's declaration order, so a new ZoekTab constant adds a
        // segment here with no further change.
        ZoekTab.entries.forEach { tab ->
            ZoekSegment(
                label = tab.label,
                selected = tab == geselecteerd,
                onClick = { onSelect(tab) },
            )
        }
    }
}

@Composable
private fun ZoekSegment(label: String, selected: Boolean, onClick: () -> Unit) {
    val achtergrond = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    // The selected tab uses backgroundDark text on the primary fill, and unselected tabs use
    // onSurfaceVariant on surface.
    val inkleur = if (selected) backgroundDark else MaterialTheme.colorScheme.onSurfaceVariant
    // Buitenste laag: raakvlak (minimaal 48dp) dat de klik opvangt, semantisch als tab.
    Box(
        modifier = Modifier
            .defaultMinSize(minHeight = 48.dp)
            .clickable(
                onClick = onClick,
                onClickLabel = null,
                role = Role.Tab,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Only the outer box is clickable, so the tappable height (at least 48dp) is larger than
        // this 32dp pill.
        Box(
            modifier = Modifier
                .height(32.dp)
                .background(achtergrond, SegmentShape)
                .let { modifier ->
                    if (!selected) {
                        // The outline is drawn only on unselected pills, after the background and
                        // with the same shape, so it traces the fill's edge.
                        modifier.border(BorderStroke(1.dp, MaterialTheme.colorScheme.outline), SegmentShape)
                    } else {
                        modifier
                    }
                }
                .padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = label,
                color = inkleur,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * The background and the border share this shape so their 9dp corners line up.
 */
private val SegmentShape = RoundedCornerShape(9.dp)
