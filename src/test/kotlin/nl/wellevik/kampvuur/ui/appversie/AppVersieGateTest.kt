/*
 * Tests AppVersieGate wired to the container's appVersieRepository. It checks which dialog appears
 * for the version info set on the backend and what controleer returns afterwards. toon() composes
 * the gate with the repository's check and mark functions passed as references.
 */
package nl.wellevik.kampvuur.ui.appversie

import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.AppVersie
import nl.wellevik.kampvuur.backend.appVersie
import nl.wellevik.kampvuur.data.appversie.AppVersieUitkomst
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The update check on the app's repository, before anyone logs in. */
@RunWith(RobolectricTestRunner::class)
class AppVersieGateTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    /**
     * As AppNavHost shows it, but on the screen's own lifecycle: Robolectric's process lifecycle
     * stays with the first test's application, so it would never start here.
     */
    private fun toon() = compose.toon {
        val repository = container.appVersieRepository
        AppVersieGate(repository::controleer, repository::markeerGemeld, LocalLifecycleOwner.current)
    }

    private fun zichtbaar(tekst: String) = compose.onAllNodesWithText(tekst).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aNewerVersionIsOfferedAndLaterIsNotAskedAgain() {
        // With the minimum below the latest version, the offer is optional and the dialog has a
        // Later button.
        backend.appVersie("android", AppVersie(minimum = "2.0", laatste = "2.60", storeUrl = "https://winkel.example/kampvuur"))
        toon()
        compose.waitUntil(5_000) { zichtbaar("Er is een update") }
        compose.onNodeWithText("Later").performClick()
        compose.waitUntil(5_000) { !zichtbaar("Er is een update") }

        // After Later, controleer must report NietsTonen so the same version is not offered again;
        // waitUntil retries the call until it does.
        compose.waitUntil(5_000) { runBlocking { container.appVersieRepository.controleer() } == AppVersieUitkomst.NietsTonen }
    }

    @Test
    fun aMandatoryUpdateKeepsItsDialogAndNoAnswerShowsNothing() {
        // With no version set on the backend, the check shows nothing.
        assertEquals(AppVersieUitkomst.NietsTonen, runBlocking { container.appVersieRepository.controleer() })

        // Minimum equal to latest makes the update mandatory, so the dialog shows the backend's
        // text and offers neither Later nor Bijwerken.
        backend.appVersie("android", AppVersie(minimum = "2.60", laatste = "2.60", tekst = "Deze versie is te oud."))
        toon()
        compose.waitUntil(5_000) { zichtbaar("Update nodig") }
        assertTrue(zichtbaar("Deze versie is te oud."))
        assertTrue(!zichtbaar("Later") && !zichtbaar("Bijwerken"))
    }
}
