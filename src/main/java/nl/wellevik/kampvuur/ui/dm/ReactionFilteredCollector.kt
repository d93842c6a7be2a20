/*
 * Passes a reaction event to the wrapped collector only when its vanMemberId equals the view
 * model's otherMemberId; any other event is dropped.
 */
package nl.wellevik.kampvuur.ui.dm

import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.data.dm.DmReactionLiveEvent

internal class ReactionFilteredCollector(
    private val collector: FlowCollector<DmReactionLiveEvent>,
    private val viewModel: DmConversationViewModel,
) : FlowCollector<DmReactionLiveEvent> {
    override suspend fun emit(value: DmReactionLiveEvent) {
        if (value.vanMemberId == viewModel.otherMemberId) {
            collector.emit(value)
        }
    }
}
