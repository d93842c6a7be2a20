/*
 * Renders one pending-message row of the lazy chat list from an index. It reads the message, looks
 * up its cluster flags by pending key, and turns them into spacing and padding. Retry and dismiss
 * forward the message's local id to the view model.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Row content for a pending (not yet sent) message in the chat list.
 */
private class ItemsIndexedItemContent(
    private val items: List<PendingMessage>,
    private val groupFlags: Map<String, GroupFlags>,
    private val isDark: Boolean,
    private val isOnline: Boolean,
    private val viewModel: ChannelDetailViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        val message = items[index]
        // Without stored flags the message counts as a cluster of one, so it gets the 12 dp top
        // padding and the bottom spacing.
        val flags = groupFlags[pendingKey(message.localId)] ?: GroupFlags(isFirst = true, isLast = true)
        PendingChatMessageRow(
            message = message,
            isDark = isDark,
            clusterBottomSpacing = flags.isLast,
            topPadding = if (flags.isFirst) 12.dp else 2.dp,
            isOnline = isOnline,
            onRetry = remember(viewModel, message) { { viewModel.onRetryPending(message.localId) } },
            onDismiss = remember(viewModel, message) { { viewModel.onDismissPending(message.localId) } },
            modifier = with(scope) {
                Modifier.animateItem(
                    placementSpec = tween(durationMillis = 150),
                )
            },
        )
    }
}
