/*
 * Exercises DmBerichtenCache over a GeheugenOpslag, with a settable clock nu and
 * Dispatchers.Unconfined so bewaar and lees finish inside runBlocking. One test checks that at
 * most fifty of the newest messages are kept for each member and conversation, that the keys are
 * kept with them, and that bewaar skips the write when nothing changed. The other test checks that
 * lees deletes a file older than MAX_LEEFTIJD_MS, a file whose versie it refuses, and a file that
 * does not parse.
 */
package nl.wellevik.kampvuur.data.dm.cache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.data.opslag.GeheugenOpslag
import nl.wellevik.kampvuur.network.dto.DmBerichtOut
import nl.wellevik.kampvuur.network.dto.DmSleutelOut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** The DM cache: what it keeps per conversation, when it writes, and what it throws away. */
class DmBerichtenCacheTest {
    private val maand = DmCacheBeleid.MAX_LEEFTIJD_MS
    private var nu = 10 * maand
    private val opslag = GeheugenOpslag()
    private val cache = DmBerichtenCache(opslag, klok = { nu }, ioDispatcher = Dispatchers.Unconfined)
    private val sleutel = DmSleutelOut(2, 1, "c2xldXRlbA==", "2025-01-01T00:00:00Z")

    private fun bericht(id: Int, verwijderdOp: String? = null) =
        DmBerichtOut(id, 2, "c-$id", "geheim", "nonce", 1, 1, aangemaaktOp = "2025-01-01T10:00:00Z", verwijderdOp = verwijderdOp)

    @Test
    fun theFiftyNewestAreKeptPerMemberAndAnUnchangedConversationIsNotWrittenAgain() = runBlocking {
        val zestig = (1..60).map { bericht(it) }
        cache.bewaar(1, 2, zestig.shuffled(), listOf(sleutel))
        // Sixty shuffled ids leave 11 through 60 in ascending order; reading as (2, 1) finds
        // nothing, so the file belongs to member 1 and conversation 2, stored as
        // "lid-1-gesprek-2".
        assertEquals((11..60).toList(), cache.lees(1, 2)!!.berichten.map { it.id })
        assertEquals(listOf(sleutel), cache.lees(1, 2)!!.sleutelsVanDeAnder)
        assertNull(cache.lees(2, 1))

        cache.bewaar(1, 2, zestig.reversed(), listOf(sleutel))
        // The same sixty in reverse order cause no second write, so input order is not a change,
        // but a deletion time on message 60 is.
        assertEquals(1, opslag.schrijfacties)
        cache.bewaar(1, 2, zestig.map { if (it.id == 60) bericht(60, verwijderdOp = "2025-01-02T00:00:00Z") else it }, listOf(sleutel))
        assertEquals(2, opslag.schrijfacties)
    }

    @Test
    fun aStaleOrForeignFileIsDroppedOnReading() = runBlocking {
        cache.bewaar(1, 2, listOf(bericht(1)), emptyList())
        nu += maand
        // A file exactly MAX_LEEFTIJD_MS old is still read; one millisecond more and lees returns
        // null and removes the key.
        assertEquals(1, cache.lees(1, 2)!!.berichten.size)
        nu += 1
        assertNull(cache.lees(1, 2))
        assertFalse(opslag.inhoud.containsKey("lid-1-gesprek-2"))

        opslag.inhoud["lid-1-gesprek-3"] = """{"versie":2,"opgeslagenOp":$nu,"berichten":[]}"""
        opslag.inhoud["lid-1-gesprek-4"] = "{kapot"
        // The first read returns null, so the elvis runs the second too; each bad file is removed,
        // which leaves the store empty.
        assertNull(cache.lees(1, 3) ?: cache.lees(1, 4))
        assertEquals(emptySet<String>(), opslag.inhoud.keys)
    }
}
