/*
 * Defines the closed set of live LAN-party events, each case carrying its DTO or identifiers, so
 * an exhaustive `when` over LanEvent must handle every case.
 */
package nl.wellevik.kampvuur.data.lan

import nl.wellevik.kampvuur.network.dto.LanNowPlayingDto
import nl.wellevik.kampvuur.network.dto.LanPartyDto
import nl.wellevik.kampvuur.network.dto.LanPracticalDto

/** Live-events voor de LAN-party. */
sealed interface LanEvent {
    data class Party(val party: LanPartyDto) : LanEvent
    data class PartyDeleted(val partyId: Int) : LanEvent
    data class NowPlaying(val nowPlaying: LanNowPlayingDto) : LanEvent
    data class Practical(val partyId: Int, val practical: LanPracticalDto) : LanEvent
    /**
     * Name and status are nullable, so consumers must handle events that carry only the two ids.
     */
    data class Attendance(
        val partyId: Int,
        val memberId: Int,
        val memberName: String?,
        val status: String?,
    ) : LanEvent
}
