package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Adapts a per-item span lambda to the grid's index-based form, looking each item up by position.
 */
internal class GiphyResultsSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<*>,
) : ((LazyGridItemSpanScope, Int) -> GridItemSpan) {
    override fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan = span.invoke(p1, items[p2])
}
