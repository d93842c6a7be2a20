/*
 * Composes the navigation shell's parts in one Box before each test. All of them are bound to a
 * single NavigatieController remembered from the app's navigatieVoorkeuren, so taps on the bar,
 * the fire button, the Haard sheet and the customise screen change the controller's state, and the
 * conditional blocks recompose from it. A Text echoes the current function as "Nu: ..." so
 * navigation can be asserted by visible text. The Haard search runs over a fixed HaardZoekbron
 * with one channel and one person. Tests first wait for the stored bar to load, then click through
 * and check the controller and the stored ids.
 */
package nl.wellevik.kampvuur.ui.navigatie

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import nl.wellevik.kampvuur.ui.navigatie.onderdelen.AanpasScherm
import nl.wellevik.kampvuur.ui.navigatie.onderdelen.HaardSheet
import nl.wellevik.kampvuur.ui.navigatie.onderdelen.HaardUitleg
import nl.wellevik.kampvuur.ui.navigatie.onderdelen.KampvuurBalk
import nl.wellevik.kampvuur.ui.navigatie.regels.HaardTreffer
import nl.wellevik.kampvuur.ui.navigatie.regels.HaardZoekbron
import nl.wellevik.kampvuur.ui.navigatie.regels.sleuvenVanIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The shell's own parts, joined as KampvuurShell joins them: the bar, the fire
 * button, the Haard with its search and the customise screen, on the app's NavigatieController and
 * its stored preferences.
 */
@RunWith(RobolectricTestRunner::class)
class NavigatieSchilTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    private lateinit var nav: NavigatieController
    /**
     * Holds the last search hit passed to onZoektreffer; it stays null until a hit is tapped.
     */
    private var treffer: HaardTreffer? = null

    @Before
    fun toonSchil() = compose.toon {
        // Remembered so that recompositions hand the controller the same register instance.
        val register = remember { VolledigSchermRegister() }
        nav = rememberNavigatieController(app.container.navigatieVoorkeuren, register, rol = "lid", isLanAccount = false)
        // Counters are fixed at zero and vuurStipBrandt at false, so no badge or dot state
        // interferes with the clicks.
        val tellers = NavigatieTellers(0, 0, 0)
        var zoektekst by remember { mutableStateOf("") }
        Box(Modifier.fillMaxSize()) {
            Text("Nu: ${nav.huidige.naam}")
            KampvuurBalk(
                balk = nav.balk, huidige = nav.huidige, haardOpen = nav.haardOpen, tellers = tellers,
                vuurStipBrandt = false, onTik = { nav.gaNaar(it) }, onVuurTik = nav::vuurknopTik,
                onVuurLangIndrukken = nav::vuurknopLangIndrukken, onOmdein = nav::openAanpassen, onInnerHoogte = {},
                modifier = Modifier.align(Alignment.BottomCenter),
            )
            // Each overlay is composed only while its controller flag is set, so opening and
            // closing go entirely through the controller.
            if (nav.haardOpen) {
                HaardSheet(
                    zichtbaar = nav.zichtbaar, balk = nav.balk, gezienIds = nav.gezienIds, tellers = tellers,
                    vandaag = LocalDate.now(), zoektekst = zoektekst, onZoektekst = { zoektekst = it },
                    zoekbron = HaardZoekbron(
                        kanalen = listOf(HaardTreffer.Kanaal(3, "algemeen", 0)),
                        personen = listOf(HaardTreffer.Persoon(2, "Bram", null)),
                        zichtbareFuncties = nav.zichtbaar,
                    ),
                    fractie = 1f, reduceMotion = true, onTik = { nav.gaNaar(it) },
                    onZoektreffer = { nav.sluitHaard(); treffer = it }, onDej = nav::openAanpassen, onSluiten = nav::sluitHaard,
                )
            }
            if (nav.aanpassenOpen) {
                AanpasScherm(
                    stand = nav.zichtbaar, balkInGebruik = nav.balk, gezienIds = nav.gezienIds, vandaag = LocalDate.now(),
                    onOpslaan = nav::bewaarBalk, onSluiten = nav::sluitAanpassen,
                )
            }
            if (nav.uitlegOpen) HaardUitleg(onSluiten = nav::sluitUitleg)
        }
    }

    /**
     * Five-second poll for state that arrives from the stored preferences after composition.
     */
    private fun wachtOp(voorwaarde: () -> Boolean) = compose.waitUntil(5_000) { voorwaarde() }

    @Test
    fun theBarAndTheFireButtonMoveBetweenFunctionsAndBackGoesBack() {
        // Waits until at least one slot is filled, which marks the stored bar as loaded, before
        // comparing it.
        wachtOp { nav.balk.any { it != null } }
        // With nothing stored yet, the bar equals Functie.standaardBalk.
        assertEquals(Functie.standaardBalk, nav.balk)
        compose.onNodeWithText("Muziek").performClick()
        compose.onNodeWithText("Nu: Muziek").assertExists()

        // From elsewhere the fire button goes to Vuur; on Vuur it opens the Haard, the first time
        // with its explanation.
        compose.onNodeWithContentDescription("Vuur").performClick()
        // The first press on Vuur only navigates there. The second press, made while on Vuur,
        // opens the Haard. On its first opening the Haard shows the explanation that Begrepen
        // dismisses.
        compose.onNodeWithText("Nu: Vuur").assertExists()
        compose.onNodeWithContentDescription("Vuur").performClick()
        compose.onNodeWithText("Begrepen").performClick()
        assertTrue(nav.haardOpen)
        // Choosing a function in the Haard navigates to it and closes the sheet.
        compose.onNodeWithText("Games").performClick()
        compose.onNodeWithText("Nu: Games").assertExists()
        assertFalse(nav.haardOpen)

        // Runs on the idle UI thread. gaTerug returns true here and goes back from Games to Vuur,
        // the function visited before it.
        compose.runOnIdle {
            assertTrue(nav.gaTerug())
            assertEquals(Functie.Vuur, nav.huidige)
        }
    }

    @Test
    fun theHaardSearchOpensAPersonAndTheCustomisedBarIsStored() {
        wachtOp { nav.balk.any { it != null } }
        compose.onNodeWithContentDescription("Vuur").performClick()
        compose.onNodeWithText("Begrepen").performClick()
        // Typing part of the person's name lists the matching person. Tapping it passes the
        // HaardTreffer to onZoektreffer, which closes the sheet and stores the hit.
        compose.onNodeWithText("Zoek kanalen, mensen en functies").performTextInput("bra")
        compose.onNodeWithText("Bram").performClick()
        assertEquals(HaardTreffer.Persoon(2, "Bram", null), treffer)
        assertFalse(nav.haardOpen)

        // "Kies je knoppen": the Kaart slot is emptied and only "Klaar" saves it.
        compose.onNodeWithContentDescription("Vuur").performClick()
        compose.onNodeWithText("Aanpassen").performClick()
        // Removing Kaart only changes the customise screen's draft; the controller's bar stays
        // standard until Klaar is pressed.
        compose.onNodeWithContentDescription("Kaart weghalen").performClick()
        assertEquals(Functie.standaardBalk, nav.balk)
        compose.onNodeWithText("Klaar").performClick()
        // Kaart was the third slot of the standard bar, so the saved bar keeps four slots with a
        // null in its place.
        val verwacht = listOf(Functie.Praat, Functie.Muziek, null, Functie.Agenda)
        assertEquals(verwacht, nav.balk)
        // The store is written after the click, so the test waits for balkIds to be present before
        // reading them back through sleuvenVanIds.
        wachtOp { runBlocking { app.container.navigatieVoorkeuren.balkIds.first() } != null }
        assertEquals(verwacht, sleuvenVanIds(runBlocking { app.container.navigatieVoorkeuren.balkIds.first() }!!))
        // No Klaar node remains, so saving also closed the customise screen.
        assertEquals(0, compose.onAllNodesWithText("Klaar").fetchSemanticsNodes().size)
    }
}
