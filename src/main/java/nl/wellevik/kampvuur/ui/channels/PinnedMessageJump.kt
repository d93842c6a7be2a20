/*
 * Binds a pinned message to a jump callback, so invoking it with no arguments passes that
 * message's id.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChatMessageDto

internal class PinnedMessageJump(
    private val onJumpToMessage: (Int) -> Unit,
    private val pinned: ChatMessageDto,
) : (() -> Unit) {
    override fun invoke() {
        onJumpToMessage(pinned.id)
    }
}
