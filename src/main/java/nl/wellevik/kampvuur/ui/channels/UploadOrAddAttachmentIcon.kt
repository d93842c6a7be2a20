/*
 * Picks the attachment button's icon from the shared channel UI state each time it composes.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.ui.common.TransferProgressIndicator

// Shows the upload progress while an attachment is uploading, otherwise the
// add icon.
private class UploadOrAddAttachmentIcon(
    private val uiState: State<ChannelDetailUiState>,
) : (@Composable (Composer, Int) -> Unit) {
    @Composable
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Because uiState.value is read during composition, a change to the upload flag or the
        // progress recomposes this icon and can switch between the two branches.
        if (uiState.value.isUploadingAttachment) {
            // The progress value is passed through as stored in the state, with no scaling here.
            TransferProgressIndicator(progress = uiState.value.attachmentUploadProgress)
        } else {
            // The description from a string resource lets accessibility services announce the add
            // button.
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = stringResource(R.string.channel_attachment_add),
            )
        }
    }
}
