/*
 * Checks pure LAN helpers with hand-built DTOs. It covers who may manage a party, how many queue
 * tracks are new since the last visit and playback progress from the server clock. It also covers
 * which quote fields an edit sends and how the queue is filtered and sorted.
 */
package nl.wellevik.kampvuur.ui.lan

import nl.wellevik.kampvuur.network.dto.LanNowPlayingDto
import nl.wellevik.kampvuur.network.dto.LanNowPlayingTrackDto
import nl.wellevik.kampvuur.network.dto.LanPartyDto
import nl.wellevik.kampvuur.network.dto.LanQuoteDto
import nl.wellevik.kampvuur.network.dto.TrackDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The LAN rules: who manages a party, the hub's counts, a quote edit and the queue order. */
class LanRulesTest {
    @Test
    fun theHostOrAnAdminManagesALivePartyAndNobodyManagesNone() {
        val avond = LanPartyDto(1, "live", hostMemberId = 7)
        // The host manages the party whatever its role, "admin" manages someone else's party, a
        // plain "lid" does not, and with no party nobody does.
        assertTrue(canManageLanParty(avond, 7, "lid"))
        assertTrue(canManageLanParty(avond, 8, "admin"))
        assertFalse(canManageLanParty(avond, 8, "lid"))
        assertFalse(canManageLanParty(null, 7, "admin"))
    }

    @Test
    fun newTracksCountOnlyAfterAFirstVisitAndProgressUsesTheServerClock() {
        // Without a recorded last visit nothing counts as new; with 3 seen and 5 now, 2 are new; a
        // queue that shrank gives 0, not a negative count.
        assertEquals(0, lanQueueNewSinceLastVisit(5, null))
        assertEquals(2, lanQueueNewSinceLastVisit(5, 3))
        assertEquals(0, lanQueueNewSinceLastVisit(2, 3))
        val speelt = LanNowPlayingDto(
            LanNowPlayingTrackDto(1, "Sandstorm", durationSeconds = 200), positionSeconds = 50,
            updatedAt = "2026-12-12T20:00:00Z", serverNow = "2026-12-12T20:00:50Z",
        )
        // Worked: the 50 s position plus the 50 s between updatedAt and serverNow makes 100 of 200
        // seconds, so 0.5.
        assertEquals(0.5f, lanNowPlayingProgress(speelt), 0.001f)
        // A zero duration gives 0 progress.
        assertEquals(0f, lanNowPlayingProgress(speelt.copy(track = speelt.track!!.copy(durationSeconds = 0))))
    }

    @Test
    fun aQuoteEditSendsOnlyWhatReallyChanged() {
        val quote = LanQuoteDto(1, "Hoi", addedByMemberId = 1, addedByName = "A", createdAt = "2026-12-12T20:00:00Z")
        val open = QuoteBewerking(quote, "Hoi", "Bram", "Hoi", "Bram")
        // Spaces around the text are ignored and a blank speaker is not sent, so this edit changes
        // nothing.
        assertTrue(quoteWijziging(open.copy(tekst = " Hoi ", gezegdDoor = "")).isLeeg())
        // " Cas " is trimmed, and only saidByName is set in the change.
        assertEquals(QuoteWijziging(saidByName = "Cas"), quoteWijziging(open.copy(gezegdDoor = " Cas ")))
    }

    @Test
    fun myTracksFilterAndTheAddedOrderKeepsTiesInQueueOrder() {
        fun track(id: Int, door: Int, op: String) =
            TrackDto(id = id, source = "youtube", title = "$id", addedByMemberId = door, addedByName = "", addedAt = op, voteCount = 0)
        val rij = listOf(track(1, 1, "2026-12-12T21:00"), track(2, 2, "2026-12-12T20:00"), track(3, 1, "2026-12-12T20:00"))
        // Sorted by addedAt: tracks 2 and 3 share a time and keep queue order, and track 1, added
        // later, comes last.
        assertEquals(listOf(2, 3, 1), visibleLanQueue(rij, LanQueueFilter.ALLES, sortByAddedAt = true, currentMemberId = 1).map { it.id })
        // VAN_MIJ keeps only tracks added by member 1, in queue order.
        assertEquals(listOf(1, 3), visibleLanQueue(rij, LanQueueFilter.VAN_MIJ, sortByAddedAt = false, currentMemberId = 1).map { it.id })
    }
}
