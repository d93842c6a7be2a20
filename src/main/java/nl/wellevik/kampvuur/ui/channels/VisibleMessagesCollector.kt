package nl.wellevik.kampvuur.ui.channels

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each emitted visibility list to the view model.
 */
internal class VisibleMessagesCollector(
    internal val viewModel: ChannelDetailViewModel
) : FlowCollector<List<Any?>> {
    // Only the integer entries of the emitted list are reported as visible messages.
    override suspend fun emit(value: List<Any?>) {
        // Non-Int entries are dropped; an empty list is still reported.
        viewModel.onMessagesVisible(value.filterIsInstance<Int>())
    }
}
