/*
 * Binds one message to the view model's reply handler, so invoking it always passes that captured
 * message to onReplyTo.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChatMessageDto

private class ReplyToMessageAction(
    private val viewModel: ChannelDetailViewModel,
    private val message: ChatMessageDto,
) : () -> Unit {
    override fun invoke() {
        viewModel.onReplyTo(message)
    }
}
