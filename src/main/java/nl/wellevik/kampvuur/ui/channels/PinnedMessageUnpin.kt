/*
 * Works like the jump action but for unpinning: invoking it calls onUnpin with the pinned
 * message's id.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChatMessageDto

internal class PinnedMessageUnpin(
    private val onUnpin: (Int) -> Unit,
    private val pinned: ChatMessageDto,
) : (() -> Unit) {
    override fun invoke() {
        onUnpin(pinned.id)
    }
}
