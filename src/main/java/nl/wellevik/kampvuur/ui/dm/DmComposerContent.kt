/*
 * Wraps the DM composer in a composable function object that reads the shared composer field and
 * UI state on each call and draws DmComposer. Typing, sending, attaching and spoiler insertion are
 * passed on to the view model or to the caller's callbacks. ComposerToolbarContent builds a new
 * instance and calls it right away, so each composition reads the current values of the State
 * holders it was given. Each text edit updates the local TextFieldValue, which holds cursor and
 * selection, and also the view model's text.
 */
package nl.wellevik.kampvuur.ui.dm

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import nl.wellevik.kampvuur.ui.common.displayNameOrDefault

/**
 * Implements a composable function type so it can be called like a lambda; all mutable state lives
 * in the passed view model and State holders.
 */
private class DmComposerContent(
    private val viewModel: DmConversationViewModel,
    private val uiState: State<DmConversationUiState>,
    private val attachmentPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val onInsertSpoiler: () -> Unit,
    private val context: Context,
    private val composerField: MutableState<TextFieldValue>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val currentComposerValue = composerField.value
        // Attaching is allowed only when no upload is running, no message is being edited and no
        // attachment is pending. Sending is allowed when the text is not blank, an attachment is
        // pending, or the edited message already has an attachment. For example, whitespace-only
        // text with a pending attachment still enables send. The picker asks for any MIME type. A
        // picked file whose display name can't be resolved gets the fallback name
        // "geplakte-afbeelding.jpg".
        DmComposer(
            value = currentComposerValue,
            onValueChange = { newValue ->
                composerField.value = newValue
                viewModel.onComposerTextChange(newValue.text)
            },
            onSend = {
                if (uiState.value.editingMessage != null) {
                    // While a message is being edited, the send action confirms that edit instead
                    // of posting a new message.
                    viewModel.onConfirmEdit()
                } else {
                    viewModel.onSend()
                }
            },
            onAttach = { attachmentPicker.launch("*/*") },
            onInsertSpoiler = onInsertSpoiler,
            onAttachmentPicked = { uri ->
                viewModel.onAttachmentPicked(
                    uri,
                    context.displayNameOrDefault(uri, "geplakte-afbeelding.jpg"),
                )
            },
            canAttach = !uiState.value.uploadingAttachment &&
                uiState.value.editingMessage == null &&
                uiState.value.pendingAttachment == null,
            canSend = uiState.value.composerText.isNotBlank() ||
                uiState.value.pendingAttachment != null ||
                uiState.value.editingMessage?.payload?.bijlage != null,
        )
    }
}

/** De invoer van [DmConversationContent]; tekent [DmComposerContent]. */
@Composable
internal fun ComposerToolbarContent(
    viewModel: DmConversationViewModel,
    uiState: State<DmConversationUiState>,
    attachmentPicker: ManagedActivityResultLauncher<String, Uri?>,
    onInsertSpoiler: () -> Unit,
    context: Context,
    composerField: MutableState<TextFieldValue>,
) = DmComposerContent(viewModel, uiState, attachmentPicker, onInsertSpoiler, context, composerField)()
