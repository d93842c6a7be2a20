/*
 * Tests the chat cache with an in-memory store and a clock the tests move by hand. The store
 * records its contents and a write count, so each check can look at both what was kept and how
 * often it was written.
 */
package nl.wellevik.kampvuur.data.chat.cache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.data.opslag.GeheugenOpslag
import nl.wellevik.kampvuur.network.dto.ChatMessageDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The chat cache: which messages it keeps, when it writes, and when a stored channel is stale. */
class ChatBerichtenCacheTest {
    private val maand = ChatCacheBeleid.MAX_LEEFTIJD_MS
    private var nu = 10 * maand
    private val opslag = GeheugenOpslag()
    /**
     * The Unconfined dispatcher lets the store's contents and write count be checked right after
     * each call.
     */
    private val cache = ChatBerichtenCache(opslag, klok = { nu }, ioDispatcher = Dispatchers.Unconfined)

    private fun bericht(id: Int, editedAt: String? = null) = ChatMessageDto(
        id = id,
        channelId = 3,
        body = "bericht $id",
        createdAt = "2025-01-01T10:%02d:00Z".format(id),
        editedAt = editedAt,
    )

    @Test
    fun theFiftyNewestAreKeptAndAnUnchangedBatchIsNotWrittenAgain() = runBlocking {
        val zestig = (1..60).map { bericht(it) }
        // Sixty shuffled messages leave the fifty newest, read back newest first (60 down to 11),
        // in one write.
        cache.bewaar(3, zestig.shuffled())
        assertEquals((60 downTo 11).toList(), cache.lees(3).map { it.id })
        assertEquals(1, opslag.schrijfacties)

        // The same messages in another order cause no write, but a changed editedAt on message 60
        // does.
        cache.bewaar(3, zestig.reversed())
        assertEquals(1, opslag.schrijfacties)
        cache.bewaar(3, zestig.map { if (it.id == 60) bericht(60, editedAt = "2025-01-02T00:00:00Z") else it })
        assertEquals(2, opslag.schrijfacties)

        // An empty batch removes the channel's entry, so storing the old batch afterwards counts
        // as a new write.
        cache.bewaar(3, emptyList())
        assertFalse(opslag.inhoud.containsKey("kanaal-3"))
        // After a wipe the same batch is written again.
        cache.bewaar(3, zestig)
        assertEquals(3, opslag.schrijfacties)
    }

    @Test
    fun aStoredChannelIsShownForThirtyDaysAndUnusableFilesAreDropped() = runBlocking {
        cache.bewaar(3, listOf(bericht(1)))
        cache.bewaar(4, listOf(bericht(2)))
        // A channel exactly MAX_LEEFTIJD_MS old is still read; one millisecond more makes it empty
        // and removes its entry.
        nu += maand
        assertEquals(listOf(1), cache.lees(3).map { it.id })
        nu += 1
        assertTrue(cache.lees(4).isEmpty())
        assertFalse(opslag.inhoud.containsKey("kanaal-4"))

        // Text that is not JSON and a file with versie 2 both read as empty, and both entries are
        // deleted.
        opslag.inhoud["kanaal-5"] = "niet eens json"
        opslag.inhoud["kanaal-6"] = """{"versie":2,"opgeslagenOp":$nu,"berichten":[]}"""
        assertTrue(cache.lees(5).isEmpty() && cache.lees(6).isEmpty())
        assertFalse(opslag.inhoud.containsKey("kanaal-5") || opslag.inhoud.containsKey("kanaal-6"))
    }
}
