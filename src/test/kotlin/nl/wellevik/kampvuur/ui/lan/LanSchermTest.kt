/*
 * Renders LanDestination for a member who hosts a live party on the backend. It waits for the
 * live-party label, then scrolls to the quote book entry, taps it and waits for that book's
 * empty-state text. Each wait polls the semantics tree for up to five seconds instead of asserting
 * at once, so data that arrives after the first frame still counts.
 */
package nl.wellevik.kampvuur.ui.lan

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import nl.wellevik.kampvuur.backend.lanParty
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The screens: Functie LAN shows the live party and opens the quote book. */
@RunWith(RobolectricTestRunner::class)
class LanSchermTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    private fun zichtbaar(tekst: String) = compose.waitUntil(5_000) { compose.onAllNodesWithText(tekst).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theHubShowsTheLivePartyAndOpensTheQuoteBook() {
        val anna = lid("Anna")
        backend.lanParty("live", host = anna)
        compose.toon { LanDestination(container, anna.id, "lid", onBack = {}) }
        zichtbaar("LAN-avond bezig")
        // performScrollTo comes before the click because the entry can lie below the visible part
        // of the hub, and a click on an off-screen node would not reach it.
        compose.onNodeWithText("Quoteboek").performScrollTo().performClick()
        zichtbaar("Nog geen quotes in het boekje.")
    }
}
