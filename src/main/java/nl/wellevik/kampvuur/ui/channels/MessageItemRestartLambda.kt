/*
 * Captures everything one message item call needs: the message, its display and permission flags,
 * its reactions map, more than a dozen callbacks, and the changed, changed1 and changed2 integers.
 * Invoking it with a composer and an integer passes all of these to restartMessageItem and returns
 * its result.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.runtime.Composer
import nl.wellevik.kampvuur.network.dto.ChatMessageDto

class MessageItemRestartLambda(
    val message: ChatMessageDto,
    val isOwn: Boolean,
    val showAuthor: Boolean,
    val isSelected: Boolean,
    val isHighlighted: Boolean,
    val canEdit: Boolean,
    val canDelete: Boolean,
    val reactions: Map<*, *>,
    val isPinned: Boolean,
    val onReact: (String) -> Unit,
    val onRemoveReaction: (String) -> Unit,
    val onReply: () -> Unit,
    val onEdit: () -> Unit,
    val onDelete: () -> Unit,
    val onLongPress: () -> Unit,
    val onLinkClick: (String) -> Unit,
    val onMentionClick: (String) -> Unit,
    val onAttachmentClick: (Any?, Any?) -> Unit,
    val onAuthorClick: (nl.wellevik.kampvuur.network.dto.UserDto?) -> Unit,
    val onOpenThread: (String) -> Unit,
    val onCopy: (String) -> Unit,
    val changed: Int,
    val changed1: Int,
    val changed2: Int
) : (Any?, Any?) -> Any {
  public override fun invoke(composer: Any?, force: Any?): Any {
    // Argument order must match restartMessageItem's parameters. The reactions map is passed as
    // the same reference, and the composer and force casts throw ClassCastException on other
    // types.
    return restartMessageItem(message, isOwn, showAuthor, isSelected, isHighlighted, canEdit, canDelete, reactions, isPinned, onReact, onRemoveReaction, onReply, onEdit, onDelete, onLongPress, onLinkClick, onMentionClick, onAttachmentClick, onAuthorClick, onOpenThread, onCopy, changed, changed1, changed2, composer as Composer, force as Int)
  }
}
