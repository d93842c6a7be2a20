/*
 * Composes WatIsErNieuwLaag on the application's real container and reads the last seen version
 * code straight from its ReleaseNotesRepository with runBlocking. On a first install the layer
 * only stores a version code and shows nothing. After an earlier code has been marked seen, the
 * notes newer than that code show until they are closed. Closing then stores the same code a first
 * install would store.
 */
package nl.wellevik.kampvuur.ui.main

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.MusicListApplication
import nl.wellevik.kampvuur.ui.SchermRegel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** "Wat is er nieuw" through WatIsErNieuwLaag and the app's ReleaseNotesRepository. */
@RunWith(RobolectricTestRunner::class)
class WatIsErNieuwLaagTest {
    @get:Rule
    val compose = SchermRegel()

    private val app = ApplicationProvider.getApplicationContext<MusicListApplication>()
    private val notities = app.container.releaseNotesRepository

    private fun gezien() = runBlocking { notities.getLastSeenVersionCode() }

    private fun zichtbaar(tekst: String) = compose.onAllNodesWithText(tekst).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aFirstInstallOnlyRecordsTheVersion() {
        compose.toon { WatIsErNieuwLaag(app.container) }
        compose.waitUntil(5_000) { gezien() == 81 }
        assertEquals(false, zichtbaar("Wat is er nieuw"))
    }

    @Test
    fun afterAnUpdateTheNotesSinceTheLastSeenVersionShowUntilClosed() {
        // The earlier code is awaited before composing, so the layer reads that value rather than
        // an empty store.
        notities.markSeen(79)
        compose.waitUntil(5_000) { gezien() == 79 }
        compose.toon { WatIsErNieuwLaag(app.container) }

        compose.waitUntil(5_000) { zichtbaar("Versie 2.56") }
        // Notes newer than the seen code appear and older ones do not.
        compose.onNodeWithText("Versie 2.55").assertExists()
        assertEquals(false, zichtbaar("Versie 2.54"))
        compose.onNodeWithText("Sluiten").performClick()
        // Closing stores the same code a first install records, and the layer disappears.
        compose.waitUntil(5_000) { gezien() == 81 }
        assertEquals(false, zichtbaar("Wat is er nieuw"))
    }
}
