/*
 * Turns each envelope into at most one ChatWsEvent, chosen by its type field, and keeps no state
 * between envelopes. An unknown or null type emits nothing, as does a missing field that the
 * chosen event cannot do without; optional fields are filled with defaults instead.
 */
package nl.wellevik.kampvuur.data.chat

import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto

class SubscribeChannelEventsMapCollector(private val collector: FlowCollector<ChatWsEvent>) : FlowCollector<WsEnvelopeDto> {
    override suspend fun emit(value: WsEnvelopeDto) {
                val dto = value
                when (dto.type) {
                    "message" -> dto.message?.let { collector.emit(ChatWsEvent.NewMessage(it)) }
                    "delivery" -> dto.messages?.let { collector.emit(ChatWsEvent.Delivery(it)) }
                    "poll" -> if (dto.messageId != null && dto.poll != null) {
                        // Reached only after messageId and poll were both checked non-null just
                        // above.
                        collector.emit(ChatWsEvent.Poll(dto.messageId, dto.poll!!))
                    }
                    "edit" -> dto.message?.let { collector.emit(ChatWsEvent.Edited(it)) }
                    "pin" -> if (dto.messageId != null) {
                        // An absent pinned flag counts as false, so the event then reports the
                        // message as unpinned.
                        collector.emit(ChatWsEvent.Pin(dto.messageId, pinned = dto.pinned ?: false))
                    }
                    "typing" -> if (dto.memberId != null) {
                        // Example: an envelope with memberId set but no name or TTL gives
                        // Typing(memberId, "?", 6); without memberId nothing is emitted.
                        collector.emit(
                            ChatWsEvent.Typing(
                                memberId = dto.memberId,
                                memberName = dto.memberName ?: "?",
                                ttlSeconds = dto.typingTtlSeconds ?: 6,
                            ),
                        )
                    }
                    "reaction" -> if (dto.messageId != null) {
                        // A missing reactions list becomes an empty list rather than causing the
                        // event to be skipped.
                        collector.emit(
                            ChatWsEvent.Reaction(
                                messageId = dto.messageId,
                                reactions = dto.reactions ?: emptyList(),
                            ),
                        )
                    }
                    // Zonder `messageId` of `linkPreview` wordt het event overgeslagen.
                    "link_preview" -> if (dto.messageId != null && dto.linkPreview != null) {
                        collector.emit(ChatWsEvent.LinkPreview(messageId = dto.messageId, preview = dto.linkPreview))
                    }
                    else -> Unit // onbekend of ontbrekend type — negeren
                }
    }
}
