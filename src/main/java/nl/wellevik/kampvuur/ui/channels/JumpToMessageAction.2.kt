package nl.wellevik.kampvuur.ui.channels

/**
 * Takes the target message id, not a list index.
 */
private class JumpToMessageAction(private val viewModel: ChannelDetailViewModel) : (Int) -> Unit {
    override fun invoke(messageId: Int) = viewModel.onJumpToMessage(messageId)
}
