/*
 * Renders WensenDestination through the SchermRegel rule and drives it by visible text. The board
 * lists a seeded wish and a tap opens its detail. An uploaded attachment opens as an ACTION_VIEW
 * intent whose content URI reads back the uploaded text.
 */
package nl.wellevik.kampvuur.ui.wensen

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.wens
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The screens: Functie Wensen shows the board and opens a wish. */
@RunWith(RobolectricTestRunner::class)
class WensenSchermTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    /**
     * Waits up to 5 seconds for at least one node with this exact text. onAllNodesWithText with
     * fetchSemanticsNodes does not fail on zero matches the way onNodeWithText assertions do, so
     * it works as a repeated condition; on timeout waitUntil throws.
     */
    private fun zichtbaar(tekst: String) = compose.waitUntil(5_000) { compose.onAllNodesWithText(tekst).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theBoardShowsAWishAndOpensIt() {
        val anna = lid("Anna")
        backend.wens(anna, "Kaart offline")
        compose.toon { WensenDestination(container, SessionDto(anna.id, "Anna", isLanAccount = false), canEdit = true, onBack = {}) }
        zichtbaar("Kaart offline")
        compose.onNodeWithText("Kaart offline").performClick()
        // The opened detail is recognised by the text Over followed by the wish title.
        zichtbaar("Over Kaart offline")
    }

    @Test
    fun aWishAttachmentOpensWithTheBytesThatWereUploaded() {
        val anna = lid("Anna")
        val w = backend.wens(anna, "Route naar het kamp")
        val bestand = File(app.cacheDir, "route.txt").apply { writeText("Linksaf bij de brug") }
        // Uploads a real file through the repository, so the stored attachment holds the text
        // written just above.
        runBlocking { container.wensenRepository.uploadBijlage(w.id, Uri.fromFile(bestand)) }
        // FileProvider keeps each authority's roots in a static cache, from an earlier test's data directory.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        compose.toon { WensenDestination(container, SessionDto(anna.id, "Anna", isLanAccount = false), canEdit = true, onBack = {}) }
        zichtbaar("Route naar het kamp")
        compose.onNodeWithText("Route naar het kamp").performClick()
        // The attachment is found under the origineleNaam the backend stored for it, not under the
        // local file name.
        val naam = w.bijlagen.single().origineleNaam!!
        zichtbaar(naam)
        compose.onNodeWithText(naam).performScrollTo().performClick()
        // Robolectric records started activities instead of launching them.
        // peekNextStartedActivity leaves the intent in place for nextStartedActivity to take.
        wachtOp { shadowOf(app).peekNextStartedActivity() != null }
        val geopend = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, geopend.action)
        assertEquals("Linksaf bij de brug", app.contentResolver.openInputStream(geopend.data!!)!!.use { it.reader().readText() })
    }
}
