/*
 * Limits an upstream envelope flow to one topic: each collect wraps the downstream collector in
 * SubscribeChannelEventsFilterCollector, so the topic check runs once per envelope.
 */
package nl.wellevik.kampvuur.data.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto

class SubscribeChannelEventsFilterFlow(private val upstream: Flow<WsEnvelopeDto>, private val topic: String) : Flow<WsEnvelopeDto> {
    override suspend fun collect(collector: FlowCollector<WsEnvelopeDto>) {
                upstream.collect(SubscribeChannelEventsFilterCollector(collector, topic))
    }
}
