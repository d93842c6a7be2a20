/*
 * Turns the shared WebSocket event stream into typed LAN events. Collecting events() subscribes to
 * the topic when collection starts and unsubscribes when it completes or is cancelled. It keeps
 * only messages for that topic and maps each known message type to a LanEvent.
 */
package nl.wellevik.kampvuur.data.lan

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import nl.wellevik.kampvuur.network.WsClient

class LanEvents(private val wsClient: WsClient) {

    /**
     * Messages with an unknown type or a missing required field are dropped rather than failing
     * the flow.
     */
    fun events(): Flow<LanEvent> =
        wsClient.events
            .onStart  { wsClient.subscribe(TOPIC) }
            .onCompletion { wsClient.unsubscribe(TOPIC) }
            .filter { it.topic == TOPIC }
            .mapNotNull { dto ->
                when (dto.type) {
                    "party" -> dto.party?.let { LanEvent.Party(it) }
                    "party-deleted" -> dto.partyId?.let { LanEvent.PartyDeleted(it) }
                    "attendance" -> {
                        val pid = dto.partyId
                        val mid = dto.memberId
                        // Attendance needs both ids, while member name and status pass through
                        // even when null.
                        if (pid != null && mid != null) {
                            LanEvent.Attendance(pid, mid, dto.memberName, dto.attendanceStatus)
                        } else null
                    }
                    "practical" -> {
                        val pid = dto.partyId
                        val prac = dto.practical
                        if (pid != null && prac != null) {
                            LanEvent.Practical(pid, prac)
                        } else null
                    }
                    "now-playing" -> dto.nowPlaying?.let { LanEvent.NowPlaying(it) }
                    else -> null
                }
            }

    private companion object {
        const val TOPIC = "lan"
    }
}
