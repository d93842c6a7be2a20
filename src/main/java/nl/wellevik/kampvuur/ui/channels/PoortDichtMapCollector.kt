/*
 * Turns stand-map emissions into Boolean emissions: whatever the map contains, it forwards
 * viewModel.poortDicht() to the wrapped collector, so the map acts only as a trigger.
 */
package nl.wellevik.kampvuur.ui.channels

import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.network.dto.SpoilerwachtStandDto

internal class PoortDichtMapCollector(
    private val collector: FlowCollector<Boolean>,
    private val viewModel: ChannelDetailViewModel,
) : FlowCollector<Map<Int, SpoilerwachtStandDto>> {
    override suspend fun emit(value: Map<Int, SpoilerwachtStandDto>) {
        collector.emit(viewModel.poortDicht())
    }
}
