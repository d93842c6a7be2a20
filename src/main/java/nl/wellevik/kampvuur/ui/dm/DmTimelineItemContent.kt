/*
 * Draws one DM timeline entry: a date separator for a day item, or a message bubble for a message
 * item. The class holds the item list and callbacks, and its LazyItemScope invoke picks
 * items[index]. The top-level function with the same name wraps a single item in a one-element
 * list and invokes index 0. A long press stores the message in actionSheetMessage for the caller
 * to act on. Taps and reactions reach the view model only for Readable messages.
 */
package nl.wellevik.kampvuur.ui.dm

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import nl.wellevik.kampvuur.data.dm.DmDecryptedMessage
import nl.wellevik.kampvuur.ui.chat.DateSeparator
import nl.wellevik.kampvuur.ui.chat.GROUP_SPACING_BETWEEN
import nl.wellevik.kampvuur.ui.chat.GROUP_SPACING_WITHIN

internal class DmTimelineItemContent(
    private val items: List<DmTimelineItem>,
    private val otherNameColorIndex: Int,
    private val viewModel: DmConversationViewModel,
    private val onOpenLink: (String) -> Unit,
    private val uiState: State<DmConversationUiState>,
    private val actionSheetMessage: MutableState<DmDecryptedMessage?>,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        when (val item = items[index]) {
            is DmTimelineItem.DaySeparatorItem -> DateSeparator(iso8601 = item.iso8601)
            is DmTimelineItem.MessageItem -> {
                val message = item.message
                // isMine is true only when the raw sender id equals myMemberId. The safe casts
                // make detail taps and reactions do nothing for non-Readable messages. The first
                // message of a group gets GROUP_SPACING_BETWEEN as top padding, and later ones get
                // GROUP_SPACING_WITHIN.
                DmMessageBubble(
                    message = message,
                    isMine = message.raw.afzenderId == uiState.value.myMemberId,
                    showTimestamp = item.showTimestamp,
                    myMemberId = uiState.value.myMemberId,
                    otherMemberName = uiState.value.otherMemberName,
                    otherMemberAvatarUrl = uiState.value.otherMemberAvatarUrl,
                    otherMemberNameColorIndex = otherNameColorIndex,
                    onOpenDetails = { (message as? DmDecryptedMessage.Readable)?.let(viewModel::onAttachmentTapped) },
                    onLongPress = { actionSheetMessage.value = item.message },
                    onReaction = { emoji -> (message as? DmDecryptedMessage.Readable)?.let { viewModel.onToggleReaction(it, emoji) } },
                    onOpenLink = onOpenLink,
                    modifier = Modifier.padding(
                        top = if (item.isFirstInGroup) {
                            GROUP_SPACING_BETWEEN
                        } else {
                            GROUP_SPACING_WITHIN
                        },
                    ),
                )
            }
        }
    }
}

/** Eén tijdlijn-item, zoals [DmConversationContent] het per item tekent. */
@Composable
internal fun LazyItemScope.DmTimelineItemContent(
    item: DmTimelineItem,
    messageAuthorIndex: Int,
    viewModel: DmConversationViewModel,
    onOpenLink: (String) -> Unit,
    state: State<DmConversationUiState>,
    actionSheetMessage: MutableState<DmDecryptedMessage?>,
) = with(DmTimelineItemContent(listOf(item), messageAuthorIndex, viewModel, onOpenLink, state, actionSheetMessage)) { invoke(0) }
