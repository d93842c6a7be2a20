/*
 * Wraps an upstream envelope flow so that each collection passes every envelope through
 * ObserveAnyMessageFilterCollector, letting through only "message" envelopes.
 */
package nl.wellevik.kampvuur.data.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto

class ObserveAnyMessageFilterFlow(private val upstream: Flow<WsEnvelopeDto>) : Flow<WsEnvelopeDto> {
    override suspend fun collect(collector: FlowCollector<WsEnvelopeDto>) {
                upstream.collect(ObserveAnyMessageFilterCollector(collector))
    }
}
