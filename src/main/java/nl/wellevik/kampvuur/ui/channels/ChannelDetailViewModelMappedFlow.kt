/*
 * Turns a flow of maps keyed by Int with SpoilerwachtStandDto values into a Flow of Boolean: every
 * collection collects the upstream with a PoortDichtMapCollector built from the downstream
 * collector and the view model.
 */
package nl.wellevik.kampvuur.ui.channels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.network.dto.SpoilerwachtStandDto

class ChannelDetailViewModelMappedFlow(
    private val upstream: Flow<Map<Int, SpoilerwachtStandDto>>,
    private val model: ChannelDetailViewModel,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(PoortDichtMapCollector(collector, model))
    }
}
