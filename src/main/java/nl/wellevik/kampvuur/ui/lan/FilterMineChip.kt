/*
 * Draws the "Van mij" filter chip with myCount in its label. It is selected only while the filter
 * is VAN_MIJ, and a tap passes VAN_MIJ to onSelect.
 */
package nl.wellevik.kampvuur.ui.lan

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import nl.wellevik.kampvuur.ui.common.KampvuurChip

private class FilterMineChip(
    private val myCount: Int,
    private val filter: LanQueueFilter,
    private val onSelect: (LanQueueFilter) -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        // With myCount 3, the label reads "Van mij · 3".
        val label = "Van mij · $myCount"
        KampvuurChip(
            label = label,
            selected = filter == LanQueueFilter.VAN_MIJ,
            onClick = { onSelect(LanQueueFilter.VAN_MIJ) },
        )
    }
}
