/*
 * Checks the pure functions that turn conversation DTOs into list rows and what a row shows,
 * without any Android runtime. gesprekRijen builds rows and gesprekWeergave combines a row with a
 * GesprekContext into preview, voice line, markers and whether the row opens. voorproefjeVoorPrive
 * picks a private preview. metNieuwBericht and splitsFavorieten update the rows and split them for
 * display. Each test varies one input with copy and asserts the result.
 */
package nl.wellevik.kampvuur.ui.gesprekken

import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.DmBerichtOut
import nl.wellevik.kampvuur.network.dto.DmGesprekOut
import nl.wellevik.kampvuur.network.dto.VoorproefjeDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The rules behind a conversation row: markers, previews, and what a closed spoiler gate hides. */
class GesprekWeergaveTest {
    /**
     * The channel is besloten, has voice and a description, and its preview was sent by member 7,
     * the same id as eigenMemberId in the context below.
     */
    private val kanaal = ChannelDto(
        id = 3, name = "Films", hasVoice = true, position = 1, createdByMemberId = 1, createdByName = "Bram",
        createdAt = "2026-01-01T10:00:00Z", besloten = true, description = "Wat kijken we?",
        voorproefje = VoorproefjeDto("Dune!", "Anna", afzenderMemberId = 7),
    )
    /**
     * Base context: no gates closed, no member names, device unlocked, nothing decrypted; tests
     * change one field at a time with copy.
     */
    private val context = GesprekContext(eigenMemberId = 7, ledenById = emptyMap(), poortDichtIds = emptySet(),
        apparaatVergrendeld = false, ontsleuteldeVoorproefjes = emptyMap())

    @Test
    fun aChannelRowShowsItsOwnPreviewAsJijAndTheVoiceLineBeforeTheTopic() {
        val rij = gesprekRijen(listOf(nl.wellevik.kampvuur.network.dto.GesprekDto("kanaal", false, null, 2, kanaal, null))).single()
        val open = gesprekWeergave(rij, context)
        // The preview's sender is the own member, so the name shows as "Jij" instead of "Anna".
        assertEquals(Voorproefje.Regel("Jij", "Dune!"), open.voorproefje)
        // With no voice line for this channel, spraakonderdeel falls back to the channel
        // description.
        assertEquals("Wat kijken we?", open.spraakonderdeel)
        // The besloten flag gives the lock marker before the name.
        assertEquals("🔒 Films", markeringPrefix(open.markeringen) + open.naam)
        // An entry for channel 3 in voiceRegelPerKanaal takes the place of the description.
        assertEquals("Anna praat", gesprekWeergave(rij, context.copy(voiceRegelPerKanaal = mapOf(3 to "Anna praat"))).spraakonderdeel)

        // Behind a closed gate: no preview, the gate marker first, and the row does not open.
        val dicht = gesprekWeergave(rij, context.copy(poortDichtIds = setOf(3)))
        // A closed gate for channel 3 hides the preview even though the DTO carries one.
        assertEquals(Voorproefje.Achtergehouden, dicht.voorproefje)
        assertEquals("▮ 🔒 ", markeringPrefix(dicht.markeringen))
        assertFalse(dicht.opent)
    }

    @Test
    fun aPrivatePreviewIsDecidedByDeletionThenTheLockThenDecryption() {
        val bericht = DmBerichtOut(1, 9, "c", "x", "n", 1, 1, aangemaaktOp = "2026-01-01T10:00:00Z")
        val gesprek = DmGesprekOut(memberId = 9, laatsteBericht = bericht)
        // No last message gives Geen. A deleted message gives Verwijderd. Otherwise, with no
        // decrypted text, the boolean picks Vergrendeld (true) or Bezig (false).
        assertEquals(Voorproefje.Geen, voorproefjeVoorPrive(gesprek.copy(laatsteBericht = null), true, null))
        assertEquals(Voorproefje.Verwijderd, voorproefjeVoorPrive(
            gesprek.copy(laatsteBericht = bericht.copy(ciphertext = "", verwijderdOp = "2026-01-02T10:00:00Z")), true, null))
        assertEquals(Voorproefje.Vergrendeld, voorproefjeVoorPrive(gesprek, true, null))
        assertEquals(Voorproefje.Bezig, voorproefjeVoorPrive(gesprek, false, null))
    }

    @Test
    fun aNewMessageCountsOnlyOnItsOwnRowAndFavouritesKeepTheirOrder() {
        // The third entry is a dm without a DmGesprekOut and yields no row. Keys take the form
        // "kanaal-<channel id>" and "dm-<member id>".
        val rijen = gesprekRijen(listOf(
            nl.wellevik.kampvuur.network.dto.GesprekDto("kanaal", true, null, 0, kanaal, null),
            nl.wellevik.kampvuur.network.dto.GesprekDto("dm", false, null, 0, null, DmGesprekOut(memberId = 3)),
            nl.wellevik.kampvuur.network.dto.GesprekDto("dm", false, null, 0, null, null),
        ))
        assertEquals(listOf("kanaal-3", "dm-3"), rijen.map { it.sleutel })
        // Only the row with key "dm-3" gains an unread message and the new time; the channel row
        // stays at 0.
        val na = metNieuwBericht(rijen, "dm-3", "2026-01-03T10:00:00Z")
        assertEquals(listOf(0, 1), na.map { it.ongelezen })
        assertEquals("2026-01-03T10:00:00Z", na[1].laatsteBerichtOp)
        // The channel row, built with true as its second field, goes to favourites. The dm row
        // goes to the rest, and the update does not move them.
        assertEquals(listOf("kanaal-3") to listOf("dm-3"), splitsFavorieten(na).let { (f, o) -> f.map { it.sleutel } to o.map { it.sleutel } })
    }
}
