/*
 * Binds one search hit to the open-message callback. Calling it opens that hit's message, passing
 * channelId first and messageId second.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

import nl.wellevik.kampvuur.data.chatzoeken.ZoekTreffer

class OpenBerichtTrefferAction(
    private val onOpenBericht: (Int, Int) -> Unit,
    private val treffer: ZoekTreffer,
) : () -> Unit {
    override fun invoke() {
        onOpenBericht(treffer.channelId, treffer.messageId)
    }
}
