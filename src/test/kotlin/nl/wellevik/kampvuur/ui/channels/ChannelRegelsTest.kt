/*
 * Plain JUnit checks, run without Robolectric, of pure rules in this package. They cover grouping
 * flags for chat rows, re-sorting the channel list after one channel changes, and when a
 * channel-list state and a deep link allow a switch.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.ChatMessageDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules the channel jobs rest on: message grouping, the list's order and deep links. */
class ChannelRegelsTest {
    /**
     * Builds a minimal message in channel 1 whose body comes from its id; a reply gets a
     * ReplyToDto, so the grouping rule can see it.
     */
    private fun bericht(id: Int, door: Int, op: String, antwoord: Boolean = false) = ChatMessageDto(
        id = id, channelId = 1, memberId = door, body = "b$id", createdAt = op,
        replyTo = if (antwoord) nl.wellevik.kampvuur.network.dto.ReplyToDto(1, null, "x") else null,
    )

    @Test
    fun messagesGroupBySenderWithinFiveMinutesAndARepliesOrANewDayBreaksTheGroup() {
        // Newest first, as the chat keeps them.
        val berichten = listOf(
            bericht(5, 2, "2026-03-02T09:00:00Z"),
            bericht(4, 2, "2026-03-01T10:07:00Z", antwoord = true),
            bericht(3, 2, "2026-03-01T10:03:00Z"),
            bericht(2, 2, "2026-03-01T10:00:00Z"),
            bericht(1, 1, "2026-03-01T09:59:00Z"),
        )
        // The pending message is one minute after message 5, on the same day.
        val pending = PendingMessage(localId = 9, body = "nog onderweg", createdAtMillis = java.time.Instant.parse("2026-03-02T09:01:00Z").toEpochMilli())
        // Confirmed messages are keyed by their id and pending ones by pendingKey. currentMemberId
        // 2 makes member 2 the sender of the pending message.
        val vlaggen = buildGroupFlags(berichten, listOf(pending), currentMemberId = 2)
        // Message 2 at 10:00 follows member 1, so it starts a group. Message 3 at 10:03 is within
        // five minutes and ends the group, because message 4 at 10:07 is a reply.
        assertEquals(GroupFlags(startsGroup = true, endsGroup = false), vlaggen[2])
        assertEquals(GroupFlags(startsGroup = false, endsGroup = true), vlaggen[3])
        // The reply stands alone, and message 5 on 2 March starts a new group.
        assertEquals(GroupFlags(startsGroup = true, endsGroup = true), vlaggen[4])
        // The own pending message joins the newest confirmed one of the same member and day.
        assertEquals(GroupFlags(startsGroup = true, endsGroup = false), vlaggen[5])
        assertEquals(GroupFlags(startsGroup = false, endsGroup = true), vlaggen[pendingKey(9)])
        // A null previous row counts as a break.
        assertTrue(isGroupBreak(null, RowItem.Confirmed(berichten[0])))
    }

    @Test
    fun anUpdatedChannelIsResortedByPositionThenNameAndADeepLinkWaitsForTheList() {
        fun k(id: Int, naam: String, pos: Int) = ChannelDto(id, naam, false, pos, 1, "A", "2026-01-01T00:00:00Z")
        val lijst = listOf(k(1, "Algemeen", 1), k(2, "Films", 2), k(3, "Games", 2))
        // Renamed to Zang, channel 2 keeps position 2 but now sorts after Games by name, giving 1,
        // 3, 2. Moved to position 0, it comes first.
        assertEquals(listOf(1, 3, 2), replaceAndResortChannels(lijst, k(2, "Zang", 2)).map { it.id })
        assertEquals(listOf(2, 1, 3), replaceAndResortChannels(lijst, k(2, "Films", 0)).map { it.id })

        // Only a finished load without an error lets the state speak about the channels.
        assertFalse(ChannelsUiState(isLoading = true).kanUitspraakDoenOverKanalen())
        assertFalse(ChannelsUiState(isLoading = false, error = "weg").kanUitspraakDoenOverKanalen())
        assertTrue(ChannelsUiState(isLoading = false).kanUitspraakDoenOverKanalen())
        // A deep link to the channel already shown does not switch; with no channel shown, it
        // does.
        assertFalse(shouldSwitchToDeepLinkChannel(2, 2))
        assertTrue(shouldSwitchToDeepLinkChannel(null, 2))
    }
}
