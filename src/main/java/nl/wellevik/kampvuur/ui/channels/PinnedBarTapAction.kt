/*
 * Turns a no-argument callback into a pinned bar tap on the view model.
 */
package nl.wellevik.kampvuur.ui.channels

private class PinnedBarTapAction(private val viewModel: ChannelDetailViewModel) : () -> Unit {
    override fun invoke() = viewModel.onPinnedBarTap()
}
