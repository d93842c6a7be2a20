/*
 * Turns a per-item span function into the index-based span callback of a lazy grid, passing the
 * scope on with items[index].
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class GiphyResultsSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<*>,
) : ((LazyGridItemSpanScope, Int) -> GridItemSpan) {
    /**
     * An index outside items throws, so items must match the grid's item count.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span.invoke(scope, items[index])
}
