/*
 * Forwards only envelopes whose type is exactly "message", dropping all others, including those
 * with a null type.
 */
package nl.wellevik.kampvuur.data.chat

import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto

class ObserveAnyMessageFilterCollector(private val collector: FlowCollector<WsEnvelopeDto>) : FlowCollector<WsEnvelopeDto> {
    override suspend fun emit(value: WsEnvelopeDto) {
                if (value.type == "message") collector.emit(value)
    }
}
