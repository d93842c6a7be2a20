/*
 * Captures a message, its display flags, its author, link and mention callbacks and the changed
 * integer, and passes them to restartMessageContent when invoked.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.runtime.Composer
import nl.wellevik.kampvuur.network.dto.ChatMessageDto

class MessageContentRestartLambda(
    val message: ChatMessageDto,
    val isOwn: Boolean,
    val showAuthor: Boolean,
    val onAuthorClick: (nl.wellevik.kampvuur.network.dto.UserDto?) -> Unit,
    val onLinkClick: (String) -> Unit,
    val onMentionClick: (String) -> Unit,
    val changed: Int
) : (Any?, Any?) -> Any {
  public override fun invoke(composer: Any?, force: Any?): Any {
    // The casts throw ClassCastException unless given a Composer and an Int.
    return restartMessageContent(message, isOwn, showAuthor, onAuthorClick, onLinkClick, onMentionClick, changed, composer as Composer, force as Int)
  }
}
