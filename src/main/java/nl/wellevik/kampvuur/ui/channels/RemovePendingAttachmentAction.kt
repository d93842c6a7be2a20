/*
 * Turns the view model's pending-attachment removal into a no-argument callback object.
 */
package nl.wellevik.kampvuur.ui.channels

private class RemovePendingAttachmentAction(
    private val viewModel: ChannelDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onRemovePendingAttachment()
    }
}
