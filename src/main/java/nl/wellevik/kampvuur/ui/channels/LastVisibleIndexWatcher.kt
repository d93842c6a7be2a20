/*
 * Suspending effect that watches the index of the last visible list item. It feeds each change to
 * an OlderMessagesCollector, which may ask for older messages.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope

internal class LastVisibleIndexWatcher(
    private val listState: LazyListState,
    private val viewModel: ChannelDetailViewModel,
    private val uiState: State<ChannelDetailUiState>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // snapshotFlow emits only when the index changes. It yields null while no item is visible,
        // which the collector ignores.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .collect(OlderMessagesCollector(viewModel, uiState))
    }
}
