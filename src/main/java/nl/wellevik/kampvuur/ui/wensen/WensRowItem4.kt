/*
 * Renders the item at a given index as a WensRow and binds each row callback to that item, so the
 * vote and follow handlers receive the wens itself and the open handler receives its id.
 */
package nl.wellevik.kampvuur.ui.wensen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import nl.wellevik.kampvuur.network.dto.WensOut

/* Synthetic class */
private class WensRowItem4(
    private val items: List<WensOut>,
    private val onVote: (WensOut, Int) -> Unit,
    private val onToggleFollow: (WensOut) -> Unit,
    private val onOpenWens: (Int) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val wens = items[index]
        WensRow(
            wens = wens,
            onVote = { value -> onVote(wens, value) },
            onToggleFollow = { onToggleFollow(wens) },
            onOpenWens = { onOpenWens(wens.id) },
            showLiveDot = true,
        )
    }
}
