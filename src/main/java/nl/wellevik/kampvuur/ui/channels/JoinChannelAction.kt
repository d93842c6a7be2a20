/*
 * Forwards a no-argument callback to the view model's onMeedoen handler.
 */
package nl.wellevik.kampvuur.ui.channels

private class JoinChannelAction(
    private val viewModel: ChannelDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onMeedoen()
    }
}
