/*
 * Unit tests of the plain rules in navigatie.regels. sleuvenNaarIds and sleuvenVanIds round-trip
 * the four bar slots through stored string ids, and balkSleuven pads a bar to four slots.
 * vuurStipBrandt decides whether the fire button's dot burns, from the visible functions, the bar,
 * the counters, the seen ids and today's date. Visibility comes from zichtbareFuncties for an
 * admin without a LAN account, so every function is visible unless a test removes one.
 */
package nl.wellevik.kampvuur.ui.navigatie.regels

import java.time.LocalDate
import nl.wellevik.kampvuur.ui.navigatie.Functie
import nl.wellevik.kampvuur.ui.navigatie.NavigatieTellers
import nl.wellevik.kampvuur.ui.navigatie.zichtbareFuncties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The bar slots and the red dot on the fire button. */
class BalkRegelsTest {

    private val geenTellers = NavigatieTellers(0, 0, 0)
    /**
     * Every function is visible for this role and account kind, so visibility hides nothing unless
     * a test removes a function from the set.
     */
    private val iedereen = zichtbareFuncties("admin", false)

    @Test
    fun emptySlotsKeepTheirPlaceThroughStoredIds() {
        val sleuven = listOf(null, Functie.Praat, null, Functie.Kaart)
        // The round trip must restore the nulls at their exact positions, here the first and third
        // slots.
        val ids = sleuvenNaarIds(sleuven)
        // The store drops blank ids, so an empty slot must be stored as a non-blank placeholder.
        assertTrue(ids.none { it.isBlank() })
        assertEquals(sleuven, sleuvenVanIds(ids))
    }

    @Test
    fun storedIdsBecomeFourSlots() {
        // An id of a function that no longer exists leaves its slot empty; missing slots are empty.
        assertEquals(listOf(Functie.Muziek, null, Functie.Agenda, null), sleuvenVanIds(listOf("muziek", "nachtwacht", "agenda")))
        assertEquals(listOf(null, null, null, null), sleuvenVanIds(emptyList()))
        // balkSleuven keeps a full standard bar as it is and pads a shorter list with nulls up to
        // four slots.
        assertEquals(listOf(Functie.Praat, Functie.Muziek, Functie.Kaart, Functie.Agenda), balkSleuven(Functie.standaardBalk))
        assertEquals(listOf(Functie.Lan, null, null, null), balkSleuven(listOf(Functie.Lan)))
    }

    @Test
    fun dotBurnsForACountOnlyOutsideTheBar() {
        val tellers = NavigatieTellers(gesprekken = 0, activiteit = 3, wensen = 0)
        val vandaag = LocalDate.of(2026, 6, 1)
        // The standard bar has no Activiteit slot, so an activity count of 3 lights the dot. With
        // Activiteit on the bar the same count leaves the dot out, and zero counters never light
        // it.
        val zonderActiviteit = balkSleuven(Functie.standaardBalk)
        val metActiviteit = listOf(Functie.Praat, Functie.Activiteit, null, null)
        // Every function is marked as seen, so only the counter can light the dot in these checks.
        assertTrue(vuurStipBrandt(iedereen, zonderActiviteit, tellers, alleIds(), vandaag))
        assertFalse(vuurStipBrandt(iedereen, metActiviteit, tellers, alleIds(), vandaag))
        assertFalse(vuurStipBrandt(iedereen, zonderActiviteit, geenTellers, alleIds(), vandaag))
    }

    @Test
    fun dotBurnsForANewFunctionUntilOpenedOrFourteenDaysOld() {
        val balk = balkSleuven(Functie.standaardBalk)
        // Every id except Albums counts as seen, so only the new Albums function can light the dot
        // here.
        val nietGezien = alleIds() - Functie.Albums.id
        val uit = Functie.Albums.uitgebracht
        // Worked window: the dot burns from the release date through 13 days after it. From 14
        // days on it does not, and neither does it on the day before release. Once Albums is seen
        // it does not burn at all.
        assertTrue(vuurStipBrandt(iedereen, balk, geenTellers, nietGezien, uit))
        assertTrue(vuurStipBrandt(iedereen, balk, geenTellers, nietGezien, uit.plusDays(13)))
        assertFalse(vuurStipBrandt(iedereen, balk, geenTellers, nietGezien, uit.plusDays(14)))
        assertFalse(vuurStipBrandt(iedereen, balk, geenTellers, nietGezien, uit.minusDays(1)))
        assertFalse(vuurStipBrandt(iedereen, balk, geenTellers, alleIds(), uit))
        // A function you may not see never lights the dot.
        assertFalse(vuurStipBrandt(iedereen - Functie.Albums, balk, geenTellers, nietGezien, uit))
    }

    /**
     * Ids of every Functie, used as the fully seen set.
     */
    private fun alleIds() = Functie.entries.map { it.id }.toSet()
}
