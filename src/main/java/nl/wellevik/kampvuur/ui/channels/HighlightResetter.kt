/*
 * Suspending effect that clears a message highlight. It waits two seconds, then tells the view
 * model the highlight was consumed.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class HighlightResetter(
    private val viewModel: ChannelDetailViewModel,
    private val uiState: State<ChannelDetailUiState>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When nothing is highlighted, it returns at once without waiting.
        if (uiState.value.highlightedMessageId != null) {
            delay(2000)
            viewModel.onHighlightConsumed()
        }
    }
}
