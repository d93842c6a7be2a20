/*
 * Renders the body of a direct-message conversation as one vertical column driven by the
 * DmConversationUiState held in uiState. From top to bottom it shows an optional key-changed
 * banner, then exactly one of a loading hint, an error state or the message list, then optional
 * editing and pending-attachment surfaces, and finally the composer. The class receives its
 * collaborators through its constructor and is then called as a composable through invoke, so
 * every recomposition rereads uiState.value. The spoiler toolbar serves as the composer's text
 * toolbar, and its popup is drawn after the composer.
 */
package nl.wellevik.kampvuur.ui.dm

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalTextToolbar
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.dm.DmDecryptedMessage
import nl.wellevik.kampvuur.ui.chat.SpoilerTextToolbar
import nl.wellevik.kampvuur.ui.chat.SpoilerToolbarPopup
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint

/**
 * Bundles the view model, list state, shared states and callbacks so that one invoke call can pass
 * them on to the child composables. actionSheetMessage and composerField are MutableStates shared
 * with those children.
 */
internal class DmConversationContent(
    private val viewModel: DmConversationViewModel,
    private val listState: LazyListState,
    private val uiState: State<DmConversationUiState>,
    private val onOpenLink: (String) -> Unit,
    private val spoilerToolbar: SpoilerTextToolbar,
    private val actionSheetMessage: MutableState<DmDecryptedMessage?>,
    private val attachmentPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val onInsertSpoiler: () -> Unit,
    private val context: Context,
    private val composerField: MutableState<TextFieldValue>
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The banner sits above the loading, error and list branch, so it can show in all
            // three. remember keyed on viewModel keeps the same retry lambda across recompositions
            // until the view model instance changes.
            if (uiState.value.keyChanged) {
                KeyChangedBanner(
                    otherName = uiState.value.otherMemberName,
                    onRetry = remember(viewModel) { keyChangedRetry(viewModel) }
                )
            }

            // Whichever of the three branches is shown carries weight(1f), so it takes the height
            // left over by the banner, the surfaces and the composer, which keeps the composer at
            // the bottom.
            if (uiState.value.isLoading) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    MascotLoadingHint()
                }
            } else if (uiState.value.error != null) {
                MascotErrorState(
                    message = uiState.value.error ?: "Kon berichten niet laden",
                    onRetry = remember(viewModel) { errorRetry(viewModel) },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(32.dp)
                )
            } else {
                // The timeline, with its day separators, is rebuilt only when the messages value
                // changes. Changes to pending, uploading or editing state reuse the cached list.
                val timeline = remember(uiState.value.messages) {
                    buildDmTimeline(messages = uiState.value.messages)
                }
                // Colour slot of the other member, always in 0..15 even for negative ids
                val colorButton = uiState.value.otherMemberId.mod(16)

                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    state = listState,
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    // Lazy list keys must be unique across all three groups in this column. Day
                    // separators get a "day-" prefix and pending items a "pending-" prefix, while
                    // messages use their clientBerichtId unchanged.
                    items(
                        items = timeline,
                        key = {
                            when (it) {
                                is DmTimelineItem.DaySeparatorItem -> "day-" + it.iso8601
                                is DmTimelineItem.MessageItem -> it.message.raw.clientBerichtId
                            }
                        }
                    ) { item ->
                        DmTimelineItemContent(
                            item = item,
                            messageAuthorIndex = colorButton,
                            viewModel = viewModel,
                            onOpenLink = onOpenLink,
                            state = uiState,
                            actionSheetMessage = actionSheetMessage
                        )
                    }

                    // Pending messages are listed after the confirmed timeline, so unsent messages
                    // appear below every delivered one, keyed by their own client id.
                    items(
                        items = uiState.value.pending,
                        key = { "pending-" + it.clientMessageId }
                    ) { pending ->
                        PendingItemContent(
                            message = pending,
                            viewModel = viewModel
                        )
                    }

                    // The upload placeholder is added only while uploadingAttachment is true and
                    // always comes last in the list.
                    if (uiState.value.uploadingAttachment) {
                        item(key = "uploading") {
                            UploadingAttachmentItem(uiState = uiState)
                        }
                    }
                }
            }

            // The editing surface sits between the list and the composer and appears only while a
            // message is being edited.
            if (uiState.value.editingMessage != null) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.surfaceVariant
                ) {
                    EditingMessageSurface(viewModel = viewModel)
                }
            }

            // Copying the value into a local lets the null check below smart-cast it to a non-null
            // filename.
            val pendingAttachmentFilename = uiState.value.pendingAttachmentFilename
            if (pendingAttachmentFilename != null) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.surfaceVariant
                ) {
                    PendingAttachmentSurface(
                        viewModel = viewModel,
                        filename = pendingAttachmentFilename
                    )
                }
            }

            // The spoiler toolbar is provided only inside this block, so only text fields in the
            // composer use it. The message list above keeps the default toolbar.
            CompositionLocalProvider(
                LocalTextToolbar provides spoilerToolbar
            ) {
                ComposerToolbarContent(
                    viewModel = viewModel,
                    uiState = uiState,
                    attachmentPicker = attachmentPicker,
                    onInsertSpoiler = onInsertSpoiler,
                    context = context,
                    composerField = composerField
                )
            }
            // The popup is placed outside the provider as the last child of the column, so it is
            // composed after the composer on every pass.
            SpoilerToolbarPopup(toolbar = spoilerToolbar)
        }
    }
}
