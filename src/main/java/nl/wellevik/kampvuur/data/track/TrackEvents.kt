package nl.wellevik.kampvuur.data.track

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import nl.wellevik.kampvuur.network.WsClient

/**
 * Owns the `tracks` WebSocket topic subscription and turns its envelopes into [TrackEvent]s.
 */
class TrackEvents(private val wsClient: WsClient) {
    /**
     * Flow of typed track events. Subscribes to the `tracks` topic when collection starts and
     * unsubscribes when it completes. Envelopes of other topics, without a track id or with an
     * unknown type are dropped; a missing title becomes an empty string.
     */
    fun events(): Flow<TrackEvent> = wsClient.events
        .onStart { wsClient.subscribe(TOPIC) }
        .onCompletion { wsClient.unsubscribe(TOPIC) }
        .filter { it.topic == TOPIC }
        .mapNotNull { value ->
            val trackId = value.trackId ?: return@mapNotNull null
            // Only the track id is required; a missing title still yields an event, so consumers
            // can receive an empty title and must handle it when displaying.
            val title = value.trackTitle ?: ""
            // Unknown types map to null and are dropped by mapNotNull, so newer server event types
            // are ignored rather than failing collection.
            when (value.type) {
                "track_added" -> TrackEvent.Added(trackId, title, value.addedByName)
                "track_playable" -> TrackEvent.Playable(trackId, title)
                "track_removed" -> TrackEvent.Removed(trackId, title, value.removeReason)
                else -> null
            }
        }

    /**
     * The same topic string is used for subscribe, unsubscribe and filtering, so these stay
     * consistent.
     */
    private companion object {
        const val TOPIC = "tracks"
    }
}
