/*
 * Models the kinds of ChatWsEvent as data classes under one sealed interface, so an exhaustive
 * when can dispatch on them. New and edited messages carry a whole ChatMessageDto; reactions, link
 * previews, pins and polls carry a messageId plus only the changed part.
 */
package nl.wellevik.kampvuur.data.chat

import nl.wellevik.kampvuur.network.dto.ChatDeliveryUpdateDto
import nl.wellevik.kampvuur.network.dto.ChatLinkPreviewDto
import nl.wellevik.kampvuur.network.dto.ChatMessageDto
import nl.wellevik.kampvuur.network.dto.ChatPollDto
import nl.wellevik.kampvuur.network.dto.ChatReactionDto

sealed interface ChatWsEvent {
    data class NewMessage(val message: ChatMessageDto) : ChatWsEvent
    data class Edited(val message: ChatMessageDto) : ChatWsEvent
    data class Reaction(val messageId: Int, val reactions: List<ChatReactionDto>) : ChatWsEvent
    data class Delivery(val updates: List<ChatDeliveryUpdateDto>) : ChatWsEvent
    data class LinkPreview(val messageId: Int, val preview: ChatLinkPreviewDto) : ChatWsEvent
    data class Pin(val messageId: Int, val pinned: Boolean) : ChatWsEvent
    data class Poll(val messageId: Int, val poll: ChatPollDto) : ChatWsEvent
    /**
     * ttlSeconds is not range-checked here, so zero or negative values are accepted as given.
     */
    data class Typing(val memberId: Int, val memberName: String, val ttlSeconds: Int) : ChatWsEvent
}
