/*
 * Callback that takes an emoji string and asks the view model to toggle that reaction on the bound
 * message.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChatMessageDto

internal class ToggleReactionAction(
    private val viewModel: ChannelDetailViewModel,
    private val message: ChatMessageDto,
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        viewModel.onToggleReaction(message.id, emoji)
    }
}
