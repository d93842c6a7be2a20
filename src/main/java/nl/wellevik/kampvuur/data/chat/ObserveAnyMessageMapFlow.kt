package nl.wellevik.kampvuur.data.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.network.dto.ChatMessageDto
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto

/**
 * Berichten op elk kanaal: geeft van elke envelop het `message` door, als die er is.
 */
class ObserveAnyMessageMapFlow(private val upstream: Flow<WsEnvelopeDto>) : Flow<ChatMessageDto> {
    /**
     * Each collect starts a fresh upstream collection, so two collectors mean two subscriptions.
     */
    override suspend fun collect(collector: FlowCollector<ChatMessageDto>) {
                upstream.collect(ObserveAnyMessageMapCollector(collector))
    }
}
