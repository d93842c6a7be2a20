/*
 * Callback that takes a poll id and asks the view model to reopen that poll on the bound message.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChatMessageDto

internal class ReopenPollAction(
    private val viewModel: ChannelDetailViewModel,
    private val message: ChatMessageDto,
) : (Int) -> Unit {
    override fun invoke(pollId: Int) {
        viewModel.onReopenPoll(message.id, pollId)
    }
}
