package nl.wellevik.kampvuur.ui.channels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collection wraps the downstream collector in a fresh MappingCollector tied to this model.
 */
class ChannelDetailViewModelMappedFlow(
    private val upstream: Flow<Any?>,
    private val model: ChannelDetailViewModel,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(MappingCollector(collector, model))
    }
}
