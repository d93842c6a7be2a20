/*
 * Exposes one member's revocation events from the shared WebSocket event stream. The topic is
 * subscribed when collection starts and unsubscribed when collection completes or is cancelled, so
 * each collection holds its own subscription. Events must match both the topic and the parser's
 * TYPE, and missing id lists become empty.
 */
package nl.wellevik.kampvuur.data.notifications

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

import nl.wellevik.kampvuur.network.WsClient

/** Subscribes to eigen lid-topic voor intrekkings-events. */
class NotificationRevocationRepository(private val wsClient: WsClient) {
    /**
     * memberId 7 gives topic "lid:7", so events on other members' topics are filtered out.
     */
    fun observe(memberId: Int): Flow<NotificationRevocation> {
        val topic = "lid:$memberId"
        return wsClient.events
            .onStart { wsClient.subscribe(topic) }
            .onCompletion { wsClient.unsubscribe(topic) }
            .filter { it.topic == topic && it.type == NotificationRevocationParser.TYPE }
            .map { event ->
                NotificationRevocation(
                    messageIds = event.revokedMessageIds.orEmpty(),
                    channelIds = event.revokedChannelIds.orEmpty(),
                    dmVanMemberIds = event.revokedDmVanMemberIds.orEmpty(),
                    badge = event.badge,
                )
            }
    }
}
