/*
 * Adapts a span function that takes an item into the index-based form a lazy grid span callback
 * uses. It passes the span scope through unchanged and looks up items[index] for the item.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import nl.wellevik.kampvuur.network.dto.AttachmentDto

class AttachmentPickerGridSpanLambda(
    internal val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    internal val items: List<AttachmentDto>
) : kotlin.jvm.functions.Function2<LazyGridItemSpanScope, Int, GridItemSpan> {

    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan = span.invoke(scope, items[index])
}
