/*
 * Checks the chat-search helpers through their outputs. zoektermStatus grades a term against a
 * minimum and MAX_ZOEKTERM_TEKENS, and kapZoektermAf cuts a term by code point.
 * markeringenNaarTekstBereiken turns server marks into TekstBereik values and passes each rejected
 * mark to its callback, and toTreffer maps a ChatZoekTrefferDto to a hit.
 */
package nl.wellevik.kampvuur.data.chatzoeken

import nl.wellevik.kampvuur.network.dto.ChatZoekTrefferDto
import org.junit.Assert.assertEquals
import org.junit.Test

/** The chat-search rules: term length in code points, marked ranges and how a hit is named. */
class ChatZoekRegelsTest {

    @Test
    fun aTermIsMeasuredInCodePoints() {
        assertEquals(ZoektermStatus.TE_KORT, zoektermStatus("a"))
        // Two emoji are four UTF-16 chars but two code points.
        assertEquals(ZoektermStatus.GOED, zoektermStatus("🔥🔥"))
        // Exactly MAX_ZOEKTERM_TEKENS emoji is still GOED and one more is TE_LANG, so the maximum
        // is inclusive and counted in code points, not chars.
        assertEquals(ZoektermStatus.GOED, zoektermStatus("🔥".repeat(MAX_ZOEKTERM_TEKENS)))
        assertEquals(ZoektermStatus.TE_LANG, zoektermStatus("🔥".repeat(MAX_ZOEKTERM_TEKENS + 1)))
        // Cutting at 2 keeps whole code points, so no emoji is split into a lone surrogate.
        assertEquals("🔥🔥", kapZoektermAf("🔥🔥🔥", 2))
    }

    @Test
    fun markingsBecomeUtf16RangesAndInvalidOnesAreSkipped() {
        val gemeld = mutableListOf<String>()
        // In "a😀b" the emoji is code point 1 but chars 1 to 2, so mark [1,2] becomes chars 1 to 3
        // and [2,3] ("b") becomes 3 to 4; [0], [2,4] and [2,2] are dropped and reported, giving
        // three reports.
        val bereiken = markeringenNaarTekstBereiken(
            "a😀b",
            listOf(listOf(1, 2), listOf(2, 3), listOf(0), listOf(2, 4), listOf(2, 2)),
        ) { gemeld += it }

        assertEquals(listOf(TekstBereik(1, 3), TekstBereik(3, 4)), bereiken)
        assertEquals(3, gemeld.size)
    }

    @Test
    fun aHitIsNamedAfterItsMemberOrElseItsBot() {
        fun treffer(lid: String?, bot: String?) = ChatZoekTrefferDto(
            messageId = 1, channelId = 2, channelName = "kampvuur", memberName = lid, botName = bot,
            createdAt = "2025-01-01T10:00:00Z", fragment = "hallo", markeringen = listOf(listOf(0, 5)),
            waarom = "bijlage",
        ).toTreffer()

        val vanLid = treffer("Anna", "Fikkie")
        assertEquals("Anna" to false, vanLid.afzender to vanLid.isBot)
        assertEquals("kampvuur", vanLid.channelNaam)
        assertEquals(listOf(TekstBereik(0, 5)), vanLid.bereiken)
        // The waarom code "bijlage" comes out as the readable line "in de bestandsnaam".
        assertEquals("in de bestandsnaam", vanLid.waaromRegel)
        // With no member name the bot name becomes the sender and isBot becomes true.
        val vanBot = treffer(null, "Fikkie")
        assertEquals("Fikkie" to true, vanBot.afzender to vanBot.isBot)
    }
}
