package nl.wellevik.kampvuur.data.chat.wachtrij

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.data.opslag.GeheugenOpslag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The offline send queue: what it keeps per channel, for how long, and what it throws away. */
class VerzendWachtrijTest {
    private val week = VerzendWachtrijBeleid.MAX_LEEFTIJD_MS
    private val nu = 10 * week
    private val opslag = GeheugenOpslag()
    private val wachtrij = VerzendWachtrij(opslag, klok = { nu }, ioDispatcher = Dispatchers.Unconfined)

    private fun bericht(localId: Long, createdAt: Long, body: String = "bericht $localId") =
        WachtrijBericht(localId = localId, body = body, createdAtMillis = createdAt)

    @Test
    fun aChannelKeepsItsFiftyNewestAndAResentMessageReplacesItsOldCopy() = runBlocking {
        // Fifty-two messages, each a millisecond newer than the one before; only fifty fit, so ids
        // 1 and 2 are dropped.
        for (i in 1L..52L) wachtrij.zet(3, bericht(i, nu - 1_000 + i))
        // The same localId again: the old copy is replaced rather than kept beside it, so the
        // count stays 50.
        wachtrij.zet(3, bericht(10, nu, body = "nieuw"))
        // Channels are capped separately; channel 4 is untouched by the limit on channel 3.
        wachtrij.zet(4, bericht(1, nu))

        val kanaal3 = wachtrij.lees(3)
        assertEquals(50, kanaal3.size)
        // Oldest first, the two oldest gone, and message 10 moved to the end with its new body.
        assertEquals((3L..52L).filter { it != 10L } + 10L, kanaal3.map { it.localId })
        assertEquals("nieuw", kanaal3.last().body)
        assertEquals(listOf(1L), wachtrij.lees(4).map { it.localId })

        // Removing the last message of a channel deletes its whole file.
        wachtrij.verwijder(4, 1)
        assertFalse(opslag.inhoud.containsKey("kanaal-4"))
    }

    @Test
    fun readingDropsMessagesOlderThanAWeekAndFilesItCannotUse() = runBlocking {
        // Queued a week ago, read now: exactly a week old still goes, a millisecond more does not.
        val vorigeWeek = VerzendWachtrij(opslag, klok = { nu - week }, ioDispatcher = Dispatchers.Unconfined)
        vorigeWeek.zet(3, bericht(1, nu - week - 1))
        vorigeWeek.zet(3, bericht(2, nu - week))

        assertEquals(listOf(2L), wachtrij.lees(3).map { it.localId })
        // The expired message is gone from the file too.
        assertEquals(listOf(2L), vorigeWeek.lees(3).map { it.localId })

        // Broken JSON and a file with versie 2 both read as empty, and both files are deleted.
        opslag.inhoud["kanaal-6"] = "{kapot"
        opslag.inhoud["kanaal-7"] = """{"versie":2,"berichten":[]}"""
        assertTrue(wachtrij.lees(6).isEmpty() && wachtrij.lees(7).isEmpty())
        assertFalse(opslag.inhoud.containsKey("kanaal-6") || opslag.inhoud.containsKey("kanaal-7"))
    }
}
