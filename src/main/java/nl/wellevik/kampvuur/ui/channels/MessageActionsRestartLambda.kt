/*
 * Captures a message, its edit, delete and pin permissions, the action callbacks and the changed
 * and changed1 integers. Invoking it with a composer and an integer passes them all, unchanged, to
 * restartMessageActions.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.runtime.Composer
import nl.wellevik.kampvuur.network.dto.ChatMessageDto

class MessageActionsRestartLambda(
    val message: ChatMessageDto,
    val canEdit: Boolean,
    val canDelete: Boolean,
    val canPin: Boolean,
    val onDismiss: () -> Unit,
    val onReact: (Int) -> Unit,
    val onReply: () -> Unit,
    val onEdit: () -> Unit,
    val onDelete: () -> Unit,
    val onPin: () -> Unit,
    val onCopy: () -> Unit,
    val onForward: () -> Unit,
    val onReport: () -> Unit,
    val onOpenThread: () -> Unit,
    val changed: Int,
    val changed1: Int
) : (Any?, Any?) -> Any {
  public override fun invoke(composer: Any?, force: Any?): Any {
    // The composer argument must be a Composer and force an Int, otherwise these casts throw
    // ClassCastException.
    return restartMessageActions(message, canEdit, canDelete, canPin, onDismiss, onReact, onReply, onEdit, onDelete, onPin, onCopy, onForward, onReport, onOpenThread, changed, changed1, composer as Composer, force as Int)
  }
}
