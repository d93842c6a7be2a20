/*
 * A filtering Flow: each collect starts a new upstream collection wrapped in
 * ReactionFilteredCollector, so downstream collectors receive only reaction events whose
 * vanMemberId equals the view model's otherMemberId.
 */
package nl.wellevik.kampvuur.ui.dm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.data.dm.DmReactionLiveEvent

private class ReactionFilteredFlow(
    private val upstream: Flow<DmReactionLiveEvent>,
    private val viewModel: DmConversationViewModel,
) : Flow<DmReactionLiveEvent> {
    override suspend fun collect(collector: FlowCollector<DmReactionLiveEvent>) {
        upstream.collect(
            ReactionFilteredCollector(
                collector = collector,
                viewModel = viewModel,
            )
        )
    }
}
