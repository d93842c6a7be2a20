/*
 * Suspending effect that scrolls the list to a message requested as a jump target, then tells the
 * view model the jump was handled.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class PendingJumpScroller(
    private val listState: LazyListState,
    private val viewModel: ChannelDetailViewModel,
    private val uiState: State<ChannelDetailUiState>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no jump pending, it returns without consuming anything.
        val targetId = uiState.value.pendingJumpToMessageId ?: return
        val messageIndex = uiState.value.messages.indexOfFirst { it.id == targetId }
        // If the target is not among the loaded messages, nothing scrolls, but the jump is still
        // consumed.
        if (messageIndex >= 0) {
            // Pending messages occupy the first items of the list.
            val pendingOffset = uiState.value.pendingMessages.size
            // For example, with 2 pending messages and the target at index 5, it scrolls to item
            // 7.
            listState.animateScrollToItem(messageIndex + pendingOffset)
        }
        viewModel.onJumpConsumed()
    }
}
