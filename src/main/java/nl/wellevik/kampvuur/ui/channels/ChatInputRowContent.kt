/*
 * Renders the chat message field as a composable lambda that is meant to run inside a row, because
 * its width comes from the captured RowScope. Each edit is written back to the shared input state,
 * which keeps cursor and selection, and the plain text is also passed to the view model.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.ui.common.pasteImageOnCtrlV

// The message text field of the input row; pasting an image with Ctrl+V adds
// it as an attachment.
private class ChatInputRowContent(
    private val composerUit: Boolean,
    private val spoilerpoortDicht: Boolean,
    private val rowScope: RowScope,
    private val attachmentPickingEnabled: Boolean,
    private val viewModel: ChannelDetailViewModel,
    private val input: MutableState<TextFieldValue>,
) : @Composable (Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        ChatInputField(
            value = input.value,
            onValueChange = {
                input.value = it
                viewModel.onInputChanged(it.text)
            },
            enabled = !composerUit,
            modifier =
                with(rowScope) {
                    // weight(1f) only works through the captured row scope and gives the field
                    // whatever width the row's other children leave. Image pasting is switched on
                    // or off by attachmentPickingEnabled.
                    Modifier.weight(1f).padding(vertical = 4.dp).pasteImageOnCtrlV(
                        enabled = attachmentPickingEnabled,
                        onPicked = { viewModel.onAttachmentPicked(it) },
                    )
                },
            placeholder =
                if (spoilerpoortDicht) {
                    // The waiting hint shows only while spoilerpoortDicht is true.
                    stringResource(R.string.spoilerwacht_composer_placeholder)
                } else {
                    // Otherwise no placeholder string is passed.
                    null
                },
        )
    }
}
