package nl.wellevik.kampvuur.ui.channels

internal class JumpToMessageAction(
    private val viewModel: ChannelDetailViewModel,
) : (Int) -> Unit {
    override fun invoke(messageId: Int) {
        // Only records the request; the scroll itself is done by PendingJumpScroller.
        viewModel.onJumpToMessage(messageId)
    }
}
