/*
 * Draws one chip per MusicChip entry in a horizontally scrolling row and reports taps, leaving the
 * selection state to the caller.
 */
package nl.wellevik.kampvuur.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.ui.common.KampvuurChip

@Composable
internal fun MusicChipRow(
    selected: MusicChip,
    onSelect: (MusicChip) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(start = 16.dp, end = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        // Only the entry equal to selected is highlighted; tapping any chip, including the
        // selected one, calls onSelect with it.
        items(MusicChip.entries) { c ->
            KampvuurChip(label = c.label, selected = c == selected, onClick = { onSelect(c) })
        }
    }
}
