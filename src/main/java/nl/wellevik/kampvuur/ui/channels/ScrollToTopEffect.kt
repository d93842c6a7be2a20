/*
 * Suspending effect that animates the list to item 0. It suspends until the animation ends or is
 * cancelled.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToTopEffect(
    private val listState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listState.animateScrollToItem(0)
    }
}
