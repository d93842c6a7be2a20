/*
 * Turns a no-argument callback into a pinned bar collapse on the view model.
 */
package nl.wellevik.kampvuur.ui.channels

private class PinnedBarCollapseAction(private val viewModel: ChannelDetailViewModel) : () -> Unit {
    override fun invoke() = viewModel.onPinnedBarCollapse()
}
