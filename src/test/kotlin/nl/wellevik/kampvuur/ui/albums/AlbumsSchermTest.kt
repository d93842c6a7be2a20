/*
 * Renders AlbumsDestination for Anna with one open album she belongs to, clicks it in the list and
 * expects the album's detail with its creator line.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import nl.wellevik.kampvuur.backend.Album
import nl.wellevik.kampvuur.backend.albums
import nl.wellevik.kampvuur.network.dto.AlbumOut
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The screens: Functie Albums lists the album and opens it. */
@RunWith(RobolectricTestRunner::class)
class AlbumsSchermTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    /**
     * Waits up to five seconds for a node with the text and fails the test with a timeout if none
     * appears.
     */
    private fun zichtbaar(tekst: String) = compose.waitUntil(5_000) { compose.onAllNodesWithText(tekst).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theAlbumIsListedAndOpens() {
        val anna = lid("Anna")
        backend.albums.albums += Album(AlbumOut(1, "Zomerkamp", besloten = false, aangemaaktDoorMemberId = anna.id, aangemaaktDoorNaam = "Anna", createdAt = ""))
            .also { it.leden += anna.id }
        compose.toon { AlbumsDestination(container, SessionDto(anna.id, "Anna", isLanAccount = false), onBack = {}) }
        zichtbaar("Zomerkamp")
        compose.onNodeWithText("Zomerkamp").performClick()
        // The creator line shows the click opened the album.
        zichtbaar("Gemaakt door Anna")
    }
}
