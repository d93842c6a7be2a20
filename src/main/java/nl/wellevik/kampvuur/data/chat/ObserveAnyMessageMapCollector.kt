/*
 * Unwraps each envelope to its message and skips envelopes without one; it does not check type, so
 * any envelope carrying a message passes.
 */
package nl.wellevik.kampvuur.data.chat

import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.network.dto.ChatMessageDto
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto

class ObserveAnyMessageMapCollector(private val collector: FlowCollector<ChatMessageDto>) : FlowCollector<WsEnvelopeDto> {
    override suspend fun emit(value: WsEnvelopeDto) {
                value.message?.let { collector.emit(it) }
    }
}
