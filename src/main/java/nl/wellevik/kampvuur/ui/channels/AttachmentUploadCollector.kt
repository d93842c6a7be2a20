/*
 * Reflects the attachment-upload state flow into the channel detail view model's UI state and
 * one-shot events. Running values show upload progress, Done moves the finished attachment into
 * pendingAttachment, and Failed raises an error event. Done and Failed are the only branches that
 * call consume on the upload manager. The shared announcedResume flag makes the resume notice
 * appear at most once, until a null or other-channel value resets it.
 */
package nl.wellevik.kampvuur.ui.channels

import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.data.upload.AttachmentUpload
import nl.wellevik.kampvuur.ui.channels.attachments.formatAttachmentSize
import nl.wellevik.kampvuur.ui.channels.attachments.uploadFailureMessage

internal class AttachmentUploadCollector(private val viewModel: ChannelDetailViewModel) : FlowCollector<AttachmentUpload?> {
    override suspend fun emit(value: AttachmentUpload?) {
        // Mirrors the upload manager's state into the detail UI. No upload, or an
        // upload for another channel, clears the upload indicator.
        if (value == null || value.channelId != viewModel.channel.id) {
            viewModel._uiState.value = viewModel._uiState.value.copy(activeUpload = null)
            // Resetting here lets a later resumed upload show its notice again.
            viewModel.announcedResume = false
            return
        }
        when (value) {
            is AttachmentUpload.Running -> {
                viewModel._uiState.value = viewModel._uiState.value.copy(activeUpload = value)
                // A non-null resumedFromBytes marks a resumed upload; only the first such Running
                // value sends the notice, and later progress values skip it.
                value.resumedFromBytes?.let { van ->
                    if (!viewModel.announcedResume) {
                        viewModel.announcedResume = true
                        // trySend does not suspend, so the notice is dropped rather than blocking
                        // if the event channel cannot take it.
                        viewModel._events.trySend(ChannelDetailEvent.Notice("We gaan verder waar je gebleven was — ${formatAttachmentSize(van)} stond er al."))
                    }
                }
            }
            is AttachmentUpload.Done -> {
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    activeUpload = null,
                    pendingAttachment = value.attachment,
                )
                // UI state is updated before consume, so the attachment is already held in
                // pendingAttachment.
                viewModel.attachmentUploadManager.consume(viewModel.channel.id)
            }
            is AttachmentUpload.Failed -> {
                viewModel._uiState.value = viewModel._uiState.value.copy(activeUpload = null)
                viewModel._events.trySend(
                    ChannelDetailEvent.Error(
                        uploadFailureMessage(
                            value.statusCode,
                            value.detail,
                            value.isNetworkError,
                        )
                    )
                )
                viewModel.attachmentUploadManager.consume(viewModel.channel.id)
            }
        }
    }
}
