/*
 * Binds a poll message, so a vote callback needs only the index and the chosen option ids.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChatMessageDto

private class VotePollAction(
    private val viewModel: ChannelDetailViewModel,
    private val message: ChatMessageDto,
) : (Int, List<Int>) -> Unit {
    override fun invoke(index: Int, optionIds: List<Int>) {
        // The message id is put first, so the view model gets the id, the index and the option ids
        // in that order.
        viewModel.onVotePoll(message.id, index, optionIds)
    }
}
