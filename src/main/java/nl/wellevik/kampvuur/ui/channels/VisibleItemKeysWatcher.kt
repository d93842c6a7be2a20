/*
 * Suspending effect that passes the keys of the visible list items to a VisibleMessagesCollector.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope

internal class VisibleItemKeysWatcher(
    private val listState: LazyListState,
    private val viewModel: ChannelDetailViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The key lists are compared by equality, so scrolling that leaves the same items visible
        // emits nothing.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.map { it.key } }
            .collect(VisibleMessagesCollector(viewModel))
    }
}
