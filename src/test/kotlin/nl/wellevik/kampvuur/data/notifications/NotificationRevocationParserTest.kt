/*
 * Checks NotificationRevocationParser: isRevocation recognises the "intrekken" type, and
 * fromPushData reads JSON id lists and a badge count from string values and drops what it can't
 * read.
 */
package nl.wellevik.kampvuur.data.notifications

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** How a revocation push's data map becomes a [NotificationRevocation]. */
class NotificationRevocationParserTest {

    @Test
    fun readsTheIdListsAndBadge() {
        assertTrue(NotificationRevocationParser.isRevocation("intrekken"))
        assertFalse(NotificationRevocationParser.isRevocation("dm_bericht"))
        // The non-numeric "x" is skipped, spaces around the values are trimmed, the empty dm list
        // equals the default, and a badge of 0 is kept as 0.
        val revocation = NotificationRevocationParser.fromPushData(
            mapOf("message_ids" to "[3,\"x\",5]", "channel_ids" to " [7] ", "dm_van_member_ids" to "[]", "badge" to " 0 "),
        )
        assertEquals(NotificationRevocation(messageIds = listOf(3, 5), channelIds = listOf(7), badge = 0), revocation)
    }

    @Test
    fun malformedOrMissingValuesGiveNothing() {
        // "3,5" isn't a JSON array, an object isn't a list, and "veel" isn't a number, so every
        // field keeps its default and isEmpty holds.
        val revocation = NotificationRevocationParser.fromPushData(
            mapOf("message_ids" to "3,5", "channel_ids" to "{\"a\":1}", "badge" to "veel"),
        )
        assertEquals(NotificationRevocation(), revocation)
        assertTrue(revocation.isEmpty)
    }
}
