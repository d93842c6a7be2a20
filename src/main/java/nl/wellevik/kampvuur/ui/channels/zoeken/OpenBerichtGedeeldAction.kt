/*
 * Binds one shared item to the open-message callback. Calling it opens that item's message,
 * passing channelId first and messageId second.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

import nl.wellevik.kampvuur.data.chatzoeken.GedeeldItem

class OpenBerichtGedeeldAction(
    private val onOpenBericht: (Int, Int) -> Unit,
    private val item: GedeeldItem,
) : () -> Unit {
    override fun invoke() {
        onOpenBericht(item.channelId, item.messageId)
    }
}
