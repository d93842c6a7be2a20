/*
 * Turns the shared WebSocket event stream into typed reaction updates for one member's topic.
 * Collecting the flow subscribes to the topic first and unsubscribes when collection ends.
 * Envelopes are filtered by topic and by the `dm_reactie` type, then mapped to Set or Removed
 * events.
 */
package nl.wellevik.kampvuur.data.dm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import nl.wellevik.kampvuur.network.WsClient
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto

/**
 * Luistert naar `dm_reactie`-events op lid:<member-id> (actie=gezet/weg).
 * Het topic wordt bij start geabonneerd en bij afloop weer opgezegd.
 */
class DmReactionEvents(
    private val wsClient: WsClient,
) {
    /**
     * `onCompletion` also runs on cancellation or failure, so each collector releases the topic it
     * subscribed to.
     */
    fun observe(memberId: Int): Flow<DmReactionLiveEvent> {
        val topic = "lid:$memberId"
        return wsClient.events
            .onStart { wsClient.subscribe(topic) }
            .onCompletion { wsClient.unsubscribe(topic) }
            .filter { it.topic == topic && it.type == "dm_reactie" }
            .mapNotNull { env ->
                val berichtId = env.berichtId ?: return@mapNotNull null
                val clientBerichtId = env.clientBerichtId ?: return@mapNotNull null
                val vanMemberId = env.vanMemberId ?: return@mapNotNull null
                // An unknown `actie`, or an action that lacks its payload field, maps to null, and
                // the envelope is dropped.
                when (env.actie) {
                    "gezet" ->
                        env.reactie?.let {
                            DmReactionLiveEvent.Set(berichtId, clientBerichtId, vanMemberId, it)
                        }
                    "weg" ->
                        env.reactieClientId?.let {
                            DmReactionLiveEvent.Removed(berichtId, clientBerichtId, vanMemberId, it)
                        }
                    else -> null
                }
            }
    }
}
