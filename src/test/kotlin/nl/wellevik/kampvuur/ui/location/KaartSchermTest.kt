/*
 * Composes LocationTitleBar above LocationScreen in a Column, both driven by one LocationViewModel
 * built from the container. On the backend, one other member shares a position. The test waits for
 * the panel header that counts the sharers out of the group, taps it, and waits for the sharing
 * member's name to appear in the list it opens.
 */
package nl.wellevik.kampvuur.ui.location

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import nl.wellevik.kampvuur.backend.deelt
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The screen: Functie Kaart (title bar and map) lists who shares in its panel. */
@RunWith(RobolectricTestRunner::class)
class KaartSchermTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    private fun zichtbaar(tekst: String) = compose.waitUntil(5_000) { compose.onAllNodesWithText(tekst).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun thePanelListsTheMembersWhoShare() {
        val anna = lid("Anna")
        backend.deelt(lid("Bram", inloggen = false), 52.37, 4.89)
        val c = container
        val vm = vm { LocationViewModel(c.locationRepository, c.membersRepository, c.placeLabelResolver, anna.id, kaartRepository = c.kaartRepository, filterOpslag = c.kaartFilterOpslag) }
        compose.toon {
            Column {
                LocationTitleBar(vm)
                // Modifier.weight(1f) gives the map the Column's remaining height below the title
                // bar.
                LocationScreen(vm, null, true, SnackbarHostState(), Modifier.weight(1f), onOpenBestemming = {}, plaatsenApi = c.plaatsenApi, okHttpClient = c.okHttpClient)
            }
        }
        // Two members exist and only one of them shares, which the header shows as 1/2.
        zichtbaar("Wie is waar · 1/2")
        compose.onNodeWithText("Wie is waar · 1/2").performClick()
        zichtbaar("Bram")
    }
}
