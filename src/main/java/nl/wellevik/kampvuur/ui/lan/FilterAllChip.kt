/*
 * Draws the "Alles" filter chip as a lazy list item. It shows as selected only while the current
 * filter is ALLES, and a tap passes ALLES to onSelect.
 */
package nl.wellevik.kampvuur.ui.lan

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import nl.wellevik.kampvuur.ui.common.KampvuurChip

private class FilterAllChip(
    private val filter: LanQueueFilter,
    private val onSelect: (LanQueueFilter) -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        KampvuurChip(
            label = "Alles",
            selected = filter == LanQueueFilter.ALLES,
            onClick = { onSelect(LanQueueFilter.ALLES) },
        )
    }
}
