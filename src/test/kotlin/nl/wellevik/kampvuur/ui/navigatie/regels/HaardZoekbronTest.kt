package nl.wellevik.kampvuur.ui.navigatie.regels

import nl.wellevik.kampvuur.ui.navigatie.Functie
import nl.wellevik.kampvuur.ui.navigatie.zichtbareFuncties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The search field of the Haard: one field over functions, channels and people. */
class HaardZoekbronTest {

    private val bron = HaardZoekbron(
        kanalen = listOf(HaardTreffer.Kanaal(7, "muziekjes", 2), HaardTreffer.Kanaal(8, "algemeen", 0)),
        personen = listOf(HaardTreffer.Persoon(3, "Muriel", null), HaardTreffer.Persoon(4, "Bas", "/a.png")),
        zichtbareFuncties = zichtbareFuncties("gast", false),
    )

    @Test
    fun oneTermFindsFunctionsChannelsAndPeopleIgnoringCase() {
        // The search text is trimmed and case is ignored; function hits come before channel hits.
        assertEquals(
            listOf(
                HaardTreffer.Functietreffer(Functie.Muziek),
                HaardTreffer.Kanaal(7, "muziekjes", 2),
            ),
            bron.zoek("  MUZIEK "),
        )
        // A match anywhere in a name counts, not only at its start.
        assertEquals(listOf(HaardTreffer.Persoon(3, "Muriel", null)), bron.zoek("uri"))
        // Functions are also found by their description.
        assertEquals(listOf(HaardTreffer.Functietreffer(Functie.Dagquiz)), bron.zoek("drie vragen"))
    }

    @Test
    fun blankTextAndHiddenFunctionsGiveNothing() {
        assertTrue(bron.zoek("   ").isEmpty())
        // Wensen and Beheer are closed to guests, so the search does not offer them.
        assertTrue(bron.zoek("wensen").isEmpty())
        assertTrue(bron.zoek("beheer").isEmpty())
    }
}
