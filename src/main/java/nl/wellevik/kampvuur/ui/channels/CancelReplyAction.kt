/*
 * Adapts the view model's reply cancel handler into a plain no-argument callback.
 */
package nl.wellevik.kampvuur.ui.channels

private class CancelReplyAction(
    private val viewModel: ChannelDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onCancelReply()
    }
}
