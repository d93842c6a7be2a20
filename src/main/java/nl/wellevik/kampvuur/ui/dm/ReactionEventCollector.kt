/*
 * Hands each live reaction event unchanged to the view model's onReactionEvent, without filtering.
 */
package nl.wellevik.kampvuur.ui.dm

import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.data.dm.DmReactionLiveEvent

private class ReactionEventCollector(
    private val viewModel: DmConversationViewModel,
) : FlowCollector<DmReactionLiveEvent> {
    override suspend fun emit(value: DmReactionLiveEvent) {
        // Events for messages not in state, or not Readable, are ignored there.
        viewModel.onReactionEvent(value)
    }
}
