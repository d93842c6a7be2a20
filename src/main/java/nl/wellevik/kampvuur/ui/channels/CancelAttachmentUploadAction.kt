/*
 * Wraps the view model's attachment upload cancel handler as a no-argument callback object.
 */
package nl.wellevik.kampvuur.ui.channels

private class CancelAttachmentUploadAction(
    private val viewModel: ChannelDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onCancelAttachmentUpload()
    }
}
