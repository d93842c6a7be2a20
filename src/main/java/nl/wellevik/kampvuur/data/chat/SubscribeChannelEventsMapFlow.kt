/*
 * Maps an envelope flow to ChatWsEvent values by sending each collection through
 * SubscribeChannelEventsMapCollector; each envelope yields zero or one event, in upstream order.
 */
package nl.wellevik.kampvuur.data.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto

class SubscribeChannelEventsMapFlow(private val upstream: Flow<WsEnvelopeDto>) : Flow<ChatWsEvent> {
    override suspend fun collect(collector: FlowCollector<ChatWsEvent>) {
                upstream.collect(SubscribeChannelEventsMapCollector(collector))
    }
}
