/*
 * Shows KeuzesLaag over the app's keuzesRegister after Anna logs in with three open choices queued
 * on the backend. Each choice is answered by tapping an option and then the keuze-bevestig button.
 * The test checks that the answer lands in backend.schil.gekozen and that the next choice opens. A
 * choice removed on the server in between must be skipped. An answer the server refuses must show
 * an error, and the window must stay open until Later closes it.
 */
package nl.wellevik.kampvuur.ui.keuzes

import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.keuzeVoor
import nl.wellevik.kampvuur.backend.schil
import nl.wellevik.kampvuur.network.dto.KeuzeDto
import nl.wellevik.kampvuur.network.dto.KeuzeOptieDto
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Open choices from the session, answered through KeuzesLaag and the app's KeuzesRegister. */
@RunWith(RobolectricTestRunner::class)
class KeuzesLaagTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    /**
     * True when at least one node shows exactly this text.
     */
    private fun zichtbaar(tekst: String) = compose.onAllNodesWithText(tekst).fetchSemanticsNodes().isNotEmpty()

    /**
     * Waits through the compose rule for up to five seconds.
     */
    private fun wachtOp(voorwaarde: () -> Boolean) = compose.waitUntil(5_000) { voorwaarde() }

    /**
     * Tapping an option alone does not submit; the button tagged keuze-bevestig does.
     */
    private fun kies(label: String) {
        compose.onNodeWithText(label).performClick()
        compose.onNodeWithTag("keuze-bevestig").performClick()
    }

    /**
     * Option ids are the lowercased labels, so choosing "Delen" stores "delen".
     */
    private fun keuze(sleutel: String, titel: String, vararg opties: String) =
        KeuzeDto(sleutel, titel = titel, opties = opties.map { KeuzeOptieDto(it.lowercase(), it) })

    @Test
    fun anAnswerIsSavedAndTheNextOpensAGoneChoiceIsSkippedAndARefusedAnswerKeepsItOpen() {
        val anna = backend.voegLidToe("Anna", "anna", "vuur-en-vlam")
        // The choices open in the order they are added here.
        backend.keuzeVoor(anna, keuze("leesbevestigingen", "Leesbevestigingen delen?", "Delen", "Verbergen"))
        backend.keuzeVoor(anna, keuze("spoilers", "Spoilers tonen?", "Tonen", "Wazig"))
        backend.keuzeVoor(anna, keuze("overvloeien", "Nummers laten overvloeien?", "Aan", "Uit"))
        runBlocking { app.container.sessionRepository.loginWithPassword("anna", "vuur-en-vlam") }
        compose.toon { KeuzesLaag(register = app.container.keuzesRegister, verborgen = false) }

        wachtOp { zichtbaar("Leesbevestigingen delen?") }
        kies("Delen")
        wachtOp { zichtbaar("Spoilers tonen?") }
        // Checked once the next title shows, after the first answer has been handled.
        assertEquals("delen", backend.schil.gekozen[anna.id to "leesbevestigingen"])

        // Meanwhile the server dropped this choice: a 404 moves on to the next one.
        synchronized(backend) { backend.schil.openKeuzes.getValue(anna.id).removeAll { it.sleutel == "spoilers" } }
        // Answering the choice the server no longer has gets a 404, and the layer opens the next
        // one.
        kies("Tonen")
        wachtOp { zichtbaar("Nummers laten overvloeien?") }

        // The server now asks this choice with other options: the answer is refused and the
        // window stays for another try.
        synchronized(backend) { backend.schil.openKeuzes[anna.id] = mutableListOf(keuze("overvloeien", "Nummers laten overvloeien?", "Zacht")) }
        // The only option is now "zacht", so the id "aan" is refused.
        kies("Aan")
        wachtOp { zichtbaar("Je keuze kon niet worden opgeslagen. Probeer het opnieuw.") }
        compose.onNodeWithText("Later").performClick()
        // Later closes the window even with the choice still open.
        wachtOp { compose.onAllNodesWithTag("keuze-venster").fetchSemanticsNodes().isEmpty() }
    }
}
