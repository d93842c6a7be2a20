/*
 * Applies realtime chat WebSocket events to the channel detail UI state. Most branches look up the
 * affected message, first in the timeline and then in the pinned set, and pass a modified copy to
 * applyMessageUpdate. New messages are prepended instead, while pin, poll and typing events
 * trigger reloads or typing bookkeeping on the view model. Each step reads _uiState.value afresh,
 * so earlier updates within the same event are seen.
 */
package nl.wellevik.kampvuur.ui.channels

import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.data.chat.ChatWsEvent

// ── Realtime WebSocket ───────────────────────────────────────
internal class ChatEventCollector(private val viewModel: ChannelDetailViewModel) : FlowCollector<ChatWsEvent> {
    override suspend fun emit(value: ChatWsEvent) {
        when (value) {
            is ChatWsEvent.NewMessage -> {
                // The duplicate guard keeps a message that is already present from being added
                // twice; the list is newest-first because new messages are prepended.
                if (viewModel._uiState.value.messages.none { it.id == value.message.id }) {
                    viewModel._uiState.value = viewModel._uiState.value.copy(
                        messages = listOf(value.message) + viewModel._uiState.value.messages,
                    )
                }
                // Delivery is reported even when the message was already in the list.
                viewModel.reportDeliveries(listOf(value.message.id))
                val msgMemberId = value.message.memberId
                // A message without a memberId leaves the typing indicators unchanged.
                if (msgMemberId != null) viewModel.clearTyping(msgMemberId)
                // Nieuwe peiling in dit kanaal → lijst open peilingen verversen.
                if (value.message.poll != null) viewModel.loadOpenPolls()
            }
            is ChatWsEvent.Edited -> viewModel.applyMessageUpdate(value.message)
            is ChatWsEvent.Reaction -> {
                val msg = viewModel._uiState.value.messages.find { it.id == value.messageId }
                // Reactions are looked up only in the timeline; an event for a message not in it
                // is ignored.
                if (msg != null) viewModel.applyMessageUpdate(msg.copy(reactions = value.reactions))
            }
            is ChatWsEvent.Pin -> viewModel.loadPinnedMessages()
            is ChatWsEvent.Delivery -> {
                // Bezorg/gelezen-ticks bijwerken — in de tijdlijn en in de pin-set.
                for (u in value.updates) {
                    // The Elvis operator falls back to the pinned set; if the message is in
                    // neither, the update is skipped.
                    val msg = viewModel._uiState.value.messages.find { it.id == u.messageId }
                        ?: viewModel._uiState.value.pinnedMessages.find { it.id == u.messageId }
                    if (msg != null) {
                        viewModel.applyMessageUpdate(msg.copy(deliveredCount = u.deliveredCount, recipientCount = u.recipientCount))
                    }
                }
            }
            is ChatWsEvent.Poll -> {
                // Live-stemmen: de eigen keuze uit de lokale versie blijft behouden.
                val msg = viewModel._uiState.value.messages.find { it.id == value.messageId }
                    ?: viewModel._uiState.value.pinnedMessages.find { it.id == value.messageId }
                if (msg != null) {
                    // For example, if the local poll has myOptionIds [2], the incoming counts are
                    // used but [2] is kept; without a local poll or local choice, the incoming
                    // myOptionIds are used.
                    val peiling = value.poll.copy(myOptionIds = msg.poll?.myOptionIds ?: value.poll.myOptionIds)
                    viewModel.applyMessageUpdate(msg.copy(poll = peiling))
                }
                // Een stem verandert de stand; lijst open peilingen verversen.
                viewModel.loadOpenPolls()
            }
            is ChatWsEvent.LinkPreview -> {
                val msg = viewModel._uiState.value.messages.find { it.id == value.messageId }
                    ?: viewModel._uiState.value.pinnedMessages.find { it.id == value.messageId }
                if (msg != null) viewModel.applyMessageUpdate(msg.copy(linkPreview = value.preview))
            }
            is ChatWsEvent.Typing -> {
                // The user's own typing events are skipped so they never see themselves as typing.
                if (value.memberId != viewModel.currentMemberId) {
                    viewModel.registerTyping(value.memberId, value.memberName, value.ttlSeconds)
                }
            }
        }
    }
}
