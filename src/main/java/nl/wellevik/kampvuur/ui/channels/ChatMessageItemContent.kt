/*
 * Renders one chat message as an animated lazy-list item: an optional date separator, an optional
 * unread divider and the message row. It derives ownership, separator and grouping flags from the
 * message's index in uiState's message list. Each row gesture becomes either a
 * ChannelDetailViewModel call or a write into one of the caller-owned MutableStates for the action
 * menu, the info dialog and the opened attachment.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import nl.wellevik.kampvuur.data.util.localDateInDeviceZone
import nl.wellevik.kampvuur.network.dto.ChatMessageDto
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.chat.DateSeparator

/** Receiver = LazyItemScope — the item animateItem needs. */
@Composable
internal fun LazyItemScope.ChatMessageItemContent(
    i: Int,
    msg: ChatMessageDto,
    member: SessionDto,
    groupFlagsByKey: Map<Int, GroupFlags>,
    uiState: State<ChannelDetailUiState>,
    isDark: Boolean,
    memberNamesById: Map<Int, String>,
    viewModel: ChannelDetailViewModel,
    onOpenBotProfile: (Int) -> Unit,
    onOpenMemberProfile: (Int, String) -> Unit,
    onOpenLink: (String) -> Unit,
    actionMenuFor: MutableState<ChatMessageDto?>,
    infoDialogFor: MutableState<ChatMessageDto?>,
    geopendeBijlage: MutableState<GeopendeBijlage?>,
) {
    // A message counts as the user's own only when its memberId is present and equals the session
    // member's id. This flag drives fromMe and, together with the admin role,
    // showMemberProfileDetails.
    val canMutate = msg.memberId != null && msg.memberId == member.id
    val next = uiState.value.messages.getOrNull(i + 1)
    // A separator is drawn when the item at i + 1 is missing or falls on another device-local
    // date. For example, index 4 and index 5 on different dates give index 4 a separator, and the
    // last index always gets one because getOrNull returns null.
    val showDateSeparator =
        next == null ||
            localDateInDeviceZone(msg.createdAt) != localDateInDeviceZone(next.createdAt)
    // A message with no entry in groupFlagsByKey is treated as a group of one, both first and
    // last.
    val flags = groupFlagsByKey[msg.id] ?: GroupFlags(isFirst = true, isLast = true)
    // Hele rij: verschijnt fade-in, verplaatst soepel
    // en schuift dicht als een bericht in het midden wegvalt.
    Column(
        modifier = Modifier.animateItem(
            placementSpec = tween(durationMillis = 150),
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (showDateSeparator) DateSeparator(isoDate = msg.createdAt)
        // The divider is drawn only on the message whose id equals unreadDividerMessageId, placed
        // after any date separator and before the row.
        if (uiState.value.unreadDividerMessageId == msg.id) UnreadDivider()
        ChatMessageRow(
                msg = msg,
                fromMe = canMutate,
                isDark = isDark,
                isFirstInGroup = flags.isFirst,
                isLastInGroup = flags.isLast,
                isHighlighted = uiState.value.highlightedMessageId == msg.id,
                isMentionedToMe = msg.mentionedMemberIds.contains(member.id),
                memberNamesById = memberNamesById,
                showMemberProfileDetails = canMutate || member.role == "admin",
                onToggleReaction = { emoji -> viewModel.onToggleReaction(msg.id, emoji) },
                onReply = viewModel::onReplyTo,
                onOpenActions = { actionMenuFor.value = msg },
                onRetry = { viewModel.onRetry(msg) },
                onShowInfo = { infoDialogFor.value = msg },
                onOpenSenderProfile = {
                    val botId = msg.botId
                    val memberId = msg.memberId
                    if (botId != null) {
                        // A bot id takes precedence over a member id; when both are null, the tap
                        // does nothing.
                        onOpenBotProfile(botId)
                    } else if (memberId != null) {
                        onOpenMemberProfile(memberId, msg.senderName)
                    }
                },
                onOpenAttachment = { bijlage -> geopendeBijlage.value = GeopendeBijlage(msg, bijlage) },
                onOpenReplyPreview = viewModel::onJumpToMessage,
                onVotePoll = { optionId, selected -> viewModel.onVotePoll(msg.id, optionId, selected) },
                onDownloadAttachment = { bijlage -> viewModel.onDownloadAttachment(msg, bijlage) },
                onEdit = { text -> viewModel.onEditMessage(msg.id, text) },
                onOpenLink = onOpenLink,
            )
    }
}
