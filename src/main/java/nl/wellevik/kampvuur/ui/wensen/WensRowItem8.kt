/*
 * Renders the item at a given index as a WensRow and binds the vote, follow and open callbacks to
 * that item, with vote values passed through unchanged.
 */
package nl.wellevik.kampvuur.ui.wensen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import nl.wellevik.kampvuur.network.dto.WensOut

/* Synthetic class */
private class WensRowItem8(
    private val items: List<WensOut>,
    private val onVote: (WensOut, Int) -> Unit,
    private val onToggleFollow: (WensOut) -> Unit,
    private val onOpenWens: (Int) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val wens = items[index]
        // showLiveDot is not passed here, so WensRow's own default applies.
        WensRow(
            wens = wens,
            onVote = { value -> onVote(wens, value) },
            onToggleFollow = { onToggleFollow(wens) },
            onOpenWens = { onOpenWens(wens.id) },
        )
    }
}
