/*
 * Waits ttlSeconds, then removes that member's typing name through clearTyping.
 */
package nl.wellevik.kampvuur.ui.channels

import kotlinx.coroutines.delay

private suspend fun ChannelDetailViewModel.expireTyping(ttlSeconds: Int, memberId: Int) {
    delay(ttlSeconds * 1000L)
    clearTyping(memberId)
}
