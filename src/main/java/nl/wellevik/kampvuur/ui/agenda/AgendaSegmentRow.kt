/*
 * Draws a three-way segmented control for choosing how the agenda is shown (Maand, Lijst or
 * Prikkers), with a count badge on the Prikkers segment only. AgendaSegmentRow keeps no state of
 * its own: it compares the mode passed in with each segment and reports taps through onSelect, so
 * the caller must store the new mode and recompose with it. Each AgendaSegment paints a filled
 * pill when selected and an outlined pill otherwise.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.ui.theme.backgroundDark

private val SegmentShape = RoundedCornerShape(9.dp)
/**
 * The 999.dp radius is far larger than the 16.dp badge height, so the corners clamp to half the
 * height and the badge is drawn as a capsule at any width.
 */
private val BadgeShape = RoundedCornerShape(999.dp)

@Composable
fun AgendaSegmentRow(
    selected: AgendaViewMode,
    count: Int,
    onSelect: (AgendaViewMode) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Maand and Lijst are passed count 0, so they never show a badge. Each segment has weight
        // 1f, so the three share the width equally after the two 6.dp gaps.
        AgendaSegment(
            label = "Maand",
            selected = selected == AgendaViewMode.MAAND,
            count = 0,
            onClick = { onSelect(AgendaViewMode.MAAND) },
            modifier = Modifier.weight(1f)
        )
        AgendaSegment(
            label = "Lijst",
            selected = selected == AgendaViewMode.LIJST,
            count = 0,
            onClick = { onSelect(AgendaViewMode.LIJST) },
            modifier = Modifier.weight(1f)
        )
        AgendaSegment(
            label = "Prikkers",
            selected = selected == AgendaViewMode.PRIKKERS,
            count = count,
            onClick = { onSelect(AgendaViewMode.PRIKKERS) },
            modifier = Modifier.weight(1f)
        )
    }
}

@Composable
private fun AgendaSegment(
    label: String,
    selected: Boolean,
    count: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val primary = MaterialTheme.colorScheme.primary
    // Selected text switches to backgroundDark so it stays readable on the primary fill.
    val textColor = if (selected) backgroundDark else MaterialTheme.colorScheme.onSurfaceVariant

    // The outer box keeps a 48.dp minimum touch height while the visible pill is only 32.dp, and
    // the click area covers the whole outer box. Role.Tab tells accessibility services that this
    // is a tab.
    Box(
        modifier = modifier
            .defaultMinSize(minHeight = 48.dp)
            .clickable(role = Role.Tab, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp)
                .background(
                    if (selected) primary else MaterialTheme.colorScheme.surface,
                    SegmentShape
                )
                .then(
                    if (!selected) {
                        // Only unselected segments get the 1.dp outline, which marks their edge
                        // against the surface colour.
                        Modifier.border(
                            BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                            SegmentShape
                        )
                    } else {
                        // The empty Modifier leaves the chain unchanged, so the selected segment
                        // is drawn with no border.
                        Modifier
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = label,
                    color = textColor,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // The badge appears only for a positive count. Zero or a negative value hides it.
                if (count > 0) {
                    // The height is fixed at 16.dp, and the width follows the digits plus 6.dp on
                    // each side, so "120" gives a wider capsule than "3". The badge fill swaps
                    // with selection so it contrasts with the pill behind it.
                    Box(
                        modifier = Modifier
                            .height(16.dp)
                            .wrapContentSize(Alignment.Center)
                            .background(
                                if (selected) backgroundDark else MaterialTheme.colorScheme.tertiary,
                                BadgeShape
                            )
                            .padding(horizontal = 6.dp)
                    ) {
                        // The digit colour also swaps with selection, so it stays readable on
                        // whichever badge fill is in use.
                        Text(
                            text = count.toString(),
                            color = if (selected) Color(0xFFFFC08F) else backgroundDark,
                            fontSize = 9.5.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
