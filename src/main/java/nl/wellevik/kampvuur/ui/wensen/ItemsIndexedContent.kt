/*
 * Renders the lazy-list row at a given index as a WensRow, wrapping each callback in an action
 * bound to that item. Move actions are added only when kanHerschikken is true and the row is not
 * at an edge; otherwise they are null.
 */
package nl.wellevik.kampvuur.ui.wensen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import nl.wellevik.kampvuur.network.dto.WensOut

internal class ItemsIndexedContent(
    private val items: List<WensOut>,
    private val onVote: (WensOut, Int) -> Unit,
    private val onToggleFollow: (WensOut) -> Unit,
    private val onOpenWens: (WensOut) -> Unit,
    private val kanHerschikken: Boolean,
    private val onReorder: (WensOut, Int) -> Unit,
    private val opDeLijst: List<WensOut>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    public override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val w = this.items[index]
        val onVote = this.onVote
        val onToggleFollow = this.onToggleFollow
        val onOpenWens = this.onOpenWens
        WensRow(
            w = w,
            onVote = WensenVoteAction(onVote, w),
            onToggleFollow = WensenFollowAction(onToggleFollow, w),
            onOpen = WensenOpenAction(onOpenWens, w),
            onMoveUp = if (this.kanHerschikken && index > 0) {
                // The first row (index 0) gets null here, so it has no move-up action.
                WensenMoveUpAction(this.onReorder, w)
            } else {
                null
            },
            onMoveDown = if (this.kanHerschikken && index < this.opDeLijst.size - 1) {
                // The last position comes from opDeLijst, not items: with three entries in
                // opDeLijst, index 2 gets null.
                WensenMoveDownAction(this.onReorder, w)
            } else {
                null
            },
        )
    }
}
