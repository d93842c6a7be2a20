/*
 * Renders the item at a given index as a RecentLiveRow whose open action reports that item's id to
 * onOpenWens.
 */
package nl.wellevik.kampvuur.ui.wensen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import nl.wellevik.kampvuur.network.dto.WensOut

/* Synthetic class */
private class WensRecentItem(
    private val items: List<WensOut>,
    private val onOpenWens: (Int) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this throws IndexOutOfBoundsException.
        val wens = items[index]
        RecentLiveRow(wens = wens, onOpen = { onOpenWens(wens.id) })
    }
}
