/*
 * Forwards only envelopes whose topic equals the given topic; because the comparison is by
 * equality, a null topic never matches a non-null one.
 */
package nl.wellevik.kampvuur.data.chat

import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto

class SubscribeChannelEventsFilterCollector(private val collector: FlowCollector<WsEnvelopeDto>, private val topic: String) : FlowCollector<WsEnvelopeDto> {
    override suspend fun emit(value: WsEnvelopeDto) {
                if (value.topic == topic) collector.emit(value)
    }
}
