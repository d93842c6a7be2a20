package nl.wellevik.kampvuur.data.notifications

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import nl.wellevik.kampvuur.network.WsClient

/**
 * Observes the in-app notification events for a member.
 *
 * Reuses the events of [WsClient]. The `"lid:<memberId>"` topic is subscribed
 * when collection starts and unsubscribed when it completes. Only events on that
 * topic with type `inapp` are kept, and they are turned into typed
 * [InAppNotification]s; events missing a soort, titel or tekst are dropped.
 */
class InAppNotificationsRepository(
    private val wsClient: WsClient,
) {

    /**
     * Each call returns a cold flow, so every collector subscribes and unsubscribes the topic on
     * its own.
     */
    fun observe(memberId: Int): Flow<InAppNotification> {
        // For memberId 42 the topic is "lid:42"; the filter below compares against this same
        // string.
        val topic = "lid:$memberId"
        return wsClient.events
            .onStart { wsClient.subscribe(topic) }
            .onCompletion { wsClient.unsubscribe(topic) }
            .filter { it.topic == topic && it.type == "inapp" }
            .mapNotNull { dto ->
                val soort = dto.soort ?: return@mapNotNull null
                // A missing soort, titel or tekst drops the event silently instead of failing the
                // flow.
                val titel = dto.titel ?: return@mapNotNull null
                val tekst = dto.tekst ?: return@mapNotNull null
                // channelName wins over channelNaam when both are present, so either field name
                // from the server fills the channel name.
                InAppNotification(
                    soort,
                    titel,
                    tekst,
                    dto.channelId,
                    dto.channelName ?: dto.channelNaam,
                    dto.messageId,
                    dto.afzenderId,
                    dto.afzenderNaam,
                    dto.wensId,
                    dto.vanMemberId,
                )
            }
    }
}
