/*
 * Drives three settings screens with Compose through SchermRegel and checks the results in the
 * stores and on the backend. zichtbaar waits up to 5 seconds for a text to appear. All clicks find
 * nodes by their visible text, so changing a label breaks these tests.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.praat
import nl.wellevik.kampvuur.data.keuzes.LeesbevestigingStand
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The conversation order, per-channel notifications and read receipts pages of Instellingen. */
@RunWith(RobolectricTestRunner::class)
class ChatVoorkeurenSchermTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    /**
     * The timeout is in milliseconds. The check counts all nodes with the text, so it also passes
     * when the text appears more than once.
     */
    private fun zichtbaar(tekst: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(tekst).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theChosenOrderIsSavedOnTheServerAndKept() {
        lid("Anna")
        val store = container.gesprekkenSorteringStore
        compose.toon { GesprekkenSorteringScreen(store, onBack = {}) }
        zichtbaar("Volg de serververvolgorde")
        // The click must set the store to "server" and send exactly one PATCH to the preferences
        // endpoint, counted in backend.verzoeken.
        compose.onNodeWithText("Volg de serververvolgorde").performClick()
        wachtOp { store.waarde.value == "server" }
        assertEquals(1, backend.verzoeken.count { it == "PATCH /api/members/me/preferences" })
    }

    @Test
    fun everyChannelIsListedAndOneWithADefaultKindSwitchedOffIsMarkedMuted() {
        val anna = lid("Anna")
        val stil = backend.kanaalVan(anna, "Algemeen")
        backend.kanaalVan(anna, "Films")
        // Only Algemeen has the kind "bericht" switched off, and Films has no saved choices, so
        // "gedempt" must appear exactly once.
        backend.praat.voorkeuren[anna.id to stil.id] = mutableMapOf("bericht" to false)
        compose.toon { ChannelNotificationsOverviewScreen(container, SessionDto(anna.id, "Anna", isLanAccount = false), onBack = {}) }
        zichtbaar("gedempt")
        zichtbaar("Films")
        assertEquals(1, compose.onAllNodesWithText("gedempt").fetchSemanticsNodes().size)
    }

    @Test
    fun sharingGoesOnAtOnceButOffOnlyAfterConfirming() {
        lid("Anna")
        val store = container.leesbevestigingStore
        // The store is filled from a null session before the screen is shown, and the first click
        // then turns sharing on without asking.
        store.vulUitSessie(null)
        compose.toon { LeesbevestigingenScreen(store, onBack = {}) }
        zichtbaar("Deel mijn leesbevestigingen")
        compose.onNodeWithText("Deel mijn leesbevestigingen").performClick()
        wachtOp { store.stand.value == LeesbevestigingStand.DEELT }

        // A second click does not switch sharing off straight away. It opens a confirmation: "Hou
        // aan" keeps DEELT, and "Intrekken" changes it to DEELT_NIET.
        compose.onNodeWithText("Deel mijn leesbevestigingen").performClick()
        zichtbaar("Hou aan")
        compose.onNodeWithText("Hou aan").performClick()
        assertEquals(LeesbevestigingStand.DEELT, store.stand.value)
        compose.onNodeWithText("Deel mijn leesbevestigingen").performClick()
        compose.onNodeWithText("Intrekken").performClick()
        wachtOp { store.stand.value == LeesbevestigingStand.DEELT_NIET }
    }
}
