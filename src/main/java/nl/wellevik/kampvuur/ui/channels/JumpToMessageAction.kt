/*
 * Callback that passes a message id straight to the view model's jump request.
 */
package nl.wellevik.kampvuur.ui.channels

internal class JumpToMessageAction(
    private val viewModel: ChannelDetailViewModel,
) : (Int) -> Unit {
    override fun invoke(messageId: Int) {
        viewModel.onJumpToMessage(messageId)
    }
}
