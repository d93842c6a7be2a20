/*
 * Passes each attachment it receives straight to the view model's onOpenAttachmentElsewhere
 * handler, so it can serve as a one-argument callback.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.AttachmentDto

private class OpenAttachmentElsewhereAction(
    private val viewModel: ChannelDetailViewModel,
) : (AttachmentDto) -> Unit {
    override fun invoke(attachment: AttachmentDto) {
        viewModel.onOpenAttachmentElsewhere(attachment)
    }
}
