package nl.wellevik.kampvuur.ui.channels

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class OlderMessagesCollector(
    private val viewModel: ChannelDetailViewModel,
    private val uiState: State<ChannelDetailUiState>,
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        // Request older messages once the last visible item is within 10 of the end of the list.
        if (value != null && value >= uiState.value.messages.lastIndex - 10) {
            viewModel.onLoadOlderMessages()
        }
    }
}
