/*
 * Turns a span function that takes scope, index and item into one that takes only scope and index.
 * It looks up items[i] and passes it along with both arguments.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemsIndexedSpan(
    private val span: Function3<LazyGridItemSpanScope, Int, Any?, GridItemSpan>,
    private val items: List<Any?>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  override fun invoke(lazyGridItemSpanScope: LazyGridItemSpanScope, i: Int): GridItemSpan {
    return span.invoke(lazyGridItemSpanScope, i, items[i])
  }
}
