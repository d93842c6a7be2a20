/*
 * Provides the building blocks of a private conversation: the key-changed warning, rows for
 * messages still being sent or uploaded, strips above the composer for editing or a pending
 * attachment, the composer itself and one message bubble. Several pieces call
 * DmConversationViewModel methods directly, such as retry, discard, cancel edit and remove
 * attachment. Others only receive callbacks. The view model owns the state either way, and these
 * functions only render it. Two helpers wrap view model calls as plain lambdas so a caller can
 * pass them as retry actions.
 */
package nl.wellevik.kampvuur.ui.dm

import android.net.Uri
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.dm.DmDecryptedMessage
import nl.wellevik.kampvuur.data.util.formatClockTime
import nl.wellevik.kampvuur.ui.chat.ChatAvatar
import nl.wellevik.kampvuur.ui.chat.bubbleShape
import nl.wellevik.kampvuur.ui.common.pasteImageOnCtrlV

/** Waarschuwing bovenaan: de sleutel van de ander is veranderd sinds je hem vastlegde. */
@Composable
internal fun KeyChangedBanner(otherName: String, onRetry: () -> Unit) {
    // Uses the error container colours, so the warning stands apart from ordinary bars.
    Surface(color = MaterialTheme.colorScheme.errorContainer, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "⚠ De sleutel van $otherName is veranderd. Controleer de veiligheidscode als je twijfelt.",
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.weight(1f),
            )
            // The button only calls onRetry; with keyChangedRetry, that acknowledges the key
            // change in the view model.
            TextButton(onClick = onRetry) { Text("Begrepen") }
        }
    }
}

/**
 * Returns a lambda bound to the view model, ready to pass as KeyChangedBanner's onRetry.
 */
internal fun keyChangedRetry(viewModel: DmConversationViewModel): () -> Unit = { viewModel.onKeyChangeAcknowledged() }

/**
 * Same pattern for an error state: the retry action calls load() again.
 */
internal fun errorRetry(viewModel: DmConversationViewModel): () -> Unit = { viewModel.load() }

/** Een eigen bericht dat nog onderweg is, of mislukte (dan met opnieuw / weggooien). */
@Composable
internal fun PendingItemContent(message: DmPendingMessage, viewModel: DmConversationViewModel) {
    // A pending message is always your own, so it is right-aligned and drawn as the last bubble of
    // its group.
    Column(Modifier.fillMaxWidth().padding(top = 4.dp), horizontalAlignment = Alignment.End) {
        Surface(shape = bubbleShape(isMine = true, isLastInGroup = true), color = MaterialTheme.colorScheme.primaryContainer) {
            Text(message.text, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp))
        }
        // Retry and discard identify the message by clientMessageId.
        if (message.failed) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Niet verstuurd", color = MaterialTheme.colorScheme.error, fontSize = 11.sp)
                TextButton(onClick = { viewModel.onRetryPending(message.clientMessageId) }) { Text("Opnieuw") }
                TextButton(onClick = { viewModel.onDiscardPending(message.clientMessageId) }) { Text("Weggooien") }
            }
        } else {
            // Shown for every pending message that has not failed.
            Text("Versturen…", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** De bijlage wordt versleuteld en geüpload. */
@Composable
internal fun UploadingAttachmentItem(uiState: State<DmConversationUiState>) {
    // Right-aligned like your own messages, with the bar capped at 200 dp.
    Column(Modifier.fillMaxWidth().padding(8.dp), horizontalAlignment = Alignment.End) {
        Text("Bijlage versleutelen en uploaden…", fontSize = 12.sp)
        // Read here from the State, so progress changes recompose this item. A null value gives an
        // indeterminate bar; otherwise the value is used as a 0..1 fraction.
        val voortgang = uiState.value.attachmentUploadProgress
        if (voortgang != null) LinearProgressIndicator(progress = { voortgang }, modifier = Modifier.widthIn(max = 200.dp))
        else LinearProgressIndicator(modifier = Modifier.widthIn(max = 200.dp))
    }
}

/**
 * Shown above the composer while a message is being edited; the close icon calls onCancelEdit.
 */
@Composable
internal fun EditingMessageSurface(viewModel: DmConversationViewModel) {
    Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("Bericht bewerken", style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
        IconButton(onClick = viewModel::onCancelEdit) { Icon(Icons.Filled.Close, contentDescription = "Stoppen met bewerken") }
    }
}

/**
 * Shows the name of the attachment waiting to be sent, cut to one line; the close icon drops it
 * through onRemovePendingAttachment.
 */
@Composable
internal fun PendingAttachmentSurface(viewModel: DmConversationViewModel, filename: String) {
    Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("📎 $filename", maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
        IconButton(onClick = viewModel::onRemovePendingAttachment) { Icon(Icons.Filled.Close, contentDescription = "Bijlage weghalen") }
    }
}

/** De invoerregel van een privégesprek: bijlage, tekst (met plakken van een afbeelding) en versturen. */
@Composable
internal fun DmComposer(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    onSend: () -> Unit,
    onAttach: () -> Unit,
    onInsertSpoiler: () -> Unit,
    onAttachmentPicked: (Uri) -> Unit,
    canAttach: Boolean,
    canSend: Boolean,
) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // canAttach disables the attach button here and, below, also blocks pasting an image with
        // Ctrl+V.
        IconButton(onClick = onAttach, enabled = canAttach) { Icon(Icons.Filled.AttachFile, contentDescription = "Bijlage") }
        // Grows to at most five lines. A pasted image goes to onAttachmentPicked, the same path as
        // an image from the picker.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            placeholder = { Text("Privébericht") },
            maxLines = 5,
            modifier = Modifier.weight(1f).pasteImageOnCtrlV(enabled = canAttach, onImagePasted = onAttachmentPicked),
        )
        // Enabled only when the caller passes canSend.
        IconButton(onClick = onSend, enabled = canSend) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Versturen") }
    }
}

/** Eén DM-bericht: leesbaar (tekst, bijlage, reacties), verwijderd of onleesbaar. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun DmMessageBubble(
    message: DmDecryptedMessage,
    isMine: Boolean,
    showTimestamp: Boolean,
    myMemberId: Int,
    otherMemberName: String,
    otherMemberAvatarUrl: String?,
    otherMemberNameColorIndex: Int,
    onOpenDetails: () -> Unit,
    onLongPress: () -> Unit,
    onReaction: (String) -> Unit,
    onOpenLink: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val kleuren = MaterialTheme.colorScheme
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        // Only the other member's messages get an avatar; your own stay right-aligned without one.
        if (!isMine) {
            ChatAvatar(otherMemberAvatarUrl, otherMemberName, otherMemberNameColorIndex, 28.dp, Modifier.padding(end = 6.dp))
        }
        Column(horizontalAlignment = if (isMine) Alignment.End else Alignment.Start) {
            // The last-in-group shape follows showTimestamp, so the bubble that shows a time is
            // the one drawn as closing its group. The empty onClick means only a long press does
            // something.
            Surface(
                shape = bubbleShape(isMine, isLastInGroup = showTimestamp),
                color = if (isMine) kleuren.primaryContainer else kleuren.surfaceVariant,
                modifier = Modifier.widthIn(max = 300.dp).combinedClickable(onClick = {}, onLongClick = onLongPress),
            ) {
                Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                    when (message) {
                        is DmDecryptedMessage.Readable -> {
                            // A readable message with an attachment shows its name; tapping it
                            // calls onOpenDetails.
                            message.payload.bijlage?.let { b ->
                                Text("📎 ${b.naam}", color = kleuren.primary, modifier = Modifier.clickable(onClick = onOpenDetails))
                            }
                            val tekst = message.payload.tekst
                            if (tekst.isNotEmpty()) {
                                // Only the first http or https match, running up to the next
                                // whitespace, becomes the target; tapping anywhere in the text
                                // opens it, so text with two links opens only the first.
                                val url = Regex("https?://\\S+").find(tekst)?.value
                                Text(tekst, modifier = if (url != null) Modifier.clickable { onOpenLink(url) } else Modifier)
                            }
                            // Marked as edited whenever bewerktOp is set.
                            if (message.payload.bewerktOp != null) Text("bewerkt", fontSize = 10.sp, color = kleuren.onSurfaceVariant)
                        }
                        is DmDecryptedMessage.Deleted ->
                            Text("Dit bericht is verwijderd", fontSize = 13.sp, color = kleuren.onSurfaceVariant)
                        is DmDecryptedMessage.Unreadable ->
                            Text("Dit bericht kon niet ontsleuteld worden", fontSize = 13.sp, color = kleuren.onSurfaceVariant)
                    }
                }
            }
            // Deleted and unreadable messages have no reactions, so they show none.
            val reacties = (message as? DmDecryptedMessage.Readable)?.reactions.orEmpty()
            if (reacties.isNotEmpty()) {
                Row {
                    // groupBy keeps first-seen order. For example, 👍 from you, 👍 from the other
                    // member and ❤ from the other member give "👍 2" (highlighted, since you are
                    // among them) and "❤ 1". Tapping passes the emoji to onReaction.
                    reacties.groupBy { it.emoji }.forEach { (emoji, lijst) ->
                        val vanMij = lijst.any { it.memberId == myMemberId }
                        Text(
                            "$emoji ${lijst.size}",
                            fontSize = 12.sp,
                            modifier = Modifier
                                .padding(end = 4.dp, top = 2.dp)
                                .background(if (vanMij) kleuren.secondaryContainer else kleuren.surfaceVariant, MaterialTheme.shapes.small)
                                .clickable { onReaction(emoji) }
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                        )
                    }
                }
            }
            // The clock time comes from the raw message's aangemaaktOp and shows only on bubbles
            // with showTimestamp.
            if (showTimestamp) Text(formatClockTime(message.raw.aangemaaktOp), fontSize = 10.sp, color = kleuren.onSurfaceVariant)
        }
    }
}
