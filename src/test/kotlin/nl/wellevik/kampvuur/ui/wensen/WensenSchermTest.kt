package nl.wellevik.kampvuur.ui.wensen

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import nl.wellevik.kampvuur.backend.wens
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J93 and J98 through the screens: Functie Wensen shows the board and opens a wish. */
@RunWith(RobolectricTestRunner::class)
class WensenSchermTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    private fun zichtbaar(tekst: String) = compose.waitUntil(5_000) { compose.onAllNodesWithText(tekst).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theBoardShowsAWishAndOpensIt() {
        val anna = lid("Anna")
        backend.wens(anna, "Kaart offline")
        compose.toon { WensenDestination(container, SessionDto(anna.id, "Anna", isLanAccount = false), canEdit = true, onBack = {}) }
        zichtbaar("Kaart offline")
        compose.onNodeWithText("Kaart offline").performClick()
        zichtbaar("Over Kaart offline")
    }
}
