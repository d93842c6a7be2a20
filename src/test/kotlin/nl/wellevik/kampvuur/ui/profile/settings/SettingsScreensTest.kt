/*
 * Shows each settings sub-screen with the container repository it needs, clicks through it by
 * visible text, and checks the effect in the backend's instellingen state or in the repository's
 * own flow. wachtOpTekst waits for a text to appear. wachtTot lets Compose go idle before each
 * check of its condition. Both give up after 5 seconds.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import nl.wellevik.kampvuur.backend.instellingen
import nl.wellevik.kampvuur.data.settings.ThemeMode
import nl.wellevik.kampvuur.playback.overvloeien.OvervloeiDuur
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings sub-screens as the app builds them. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    private fun wachtOpTekst(tekst: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(tekst).fetchSemanticsNodes().isNotEmpty()
    }

    private fun wachtTot(voorwaarde: () -> Boolean) = compose.waitUntil(5_000) { compose.waitForIdle(); voorwaarde() }

    @Test
    fun quietHoursStartFromTheServersDefaultsAndABadTimeIsRefused() {
        val anna = lid("Anna")
        compose.toon { QuietHoursScreen(container.membersRepository, onBack = {}) }
        // The title shows at once; the switch's own "Stille uren" once the settings have loaded.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Stille uren").fetchSemanticsNodes().size == 2 }
        // Switching quiet hours on stores them for Anna with the server's default start of 23:00.
        compose.onAllNodesWithText("Stille uren")[1].performClick()
        wachtTot { backend.instellingen.stilleUren[anna.id]?.enabled == true }
        assertEquals("23:00", backend.instellingen.stilleUren[anna.id]?.startsAt)

        wachtOpTekst("Van")
        // 25:00 is not a valid hour, so saving is refused with the UU:MM message.
        compose.onNodeWithText("Van").performTextReplacement("25:00")
        compose.onNodeWithText("Opslaan").performClick()
        wachtOpTekst("Geef begin en einde als UU:MM")
    }

    @Test
    fun everythingIsSnoozedAndWokenAgain() {
        val anna = lid("Anna")
        compose.toon { AlleSluimerScreen(container.notificationsRepository, onBack = {}) }
        // After choosing the "8 uur" snooze, the screen offers "Weer aanzetten", and the backend
        // holds a snooze for Anna.
        wachtOpTekst("8 uur")
        compose.onNodeWithText("8 uur").performClick()
        wachtOpTekst("Weer aanzetten")
        assertTrue(anna.id in backend.instellingen.sluimerTot)
        // Waking brings the snooze choices back and removes Anna from sluimerTot.
        compose.onNodeWithText("Weer aanzetten").performClick()
        wachtOpTekst("8 uur")
        assertFalse(anna.id in backend.instellingen.sluimerTot)
    }

    @Test
    fun listeningHistoryIsSwitchedOffWithItsConsequencesShown() {
        val anna = lid("Anna")
        // A failed first load offers to load again.
        backend.storingen += "GET /api/members/me/listening-history"
        compose.toon { ListeningHistoryScreen(container.membersRepository, onBack = {}) }
        wachtOpTekst("Luistergeschiedenis kon niet worden geladen.")
        // Clearing storingen lets the retry reach the history endpoint normally.
        backend.storingen.clear()
        compose.onNodeWithText("Opnieuw proberen").performClick()
        wachtOpTekst("Als je dit uitzet:")
        // Switching history off swaps the shown consequences for those of turning it back on, and
        // records Anna in geschiedenisUit.
        compose.onNodeWithText("Luistergeschiedenis bijhouden").performClick()
        wachtOpTekst("Als je dit weer aanzet:")
        assertTrue(anna.id in backend.instellingen.geschiedenisUit)
    }

    @Test
    fun theThemeAppliesAtOnce() {
        compose.toon { ThemeScreen(container.themeRepository, onBack = {}) }
        compose.onNodeWithText("Donker").performClick()
        // Only the repository's themeMode flow is checked. It must become DARK.
        wachtTot { container.themeRepository.themeMode.value == ThemeMode.DARK }
    }

    @Test
    fun aCrossfadeLengthIsChosen() {
        compose.toon { OvervloeienScreen(container.overvloeiVoorkeur, onBack = {}) }
        compose.onNodeWithText("6 seconden").performClick()
        // The "6 seconden" choice corresponds to OvervloeiDuur.ZES.
        wachtTot { container.overvloeiVoorkeur.duur.value == OvervloeiDuur.ZES }
    }

    @Test
    fun fikkieTipsAreSwitched() {
        compose.toon { FikkieTipsScreen(container.fikkieTipsRepository, onBack = {}) }
        // The starting value is read first, so the test holds whichever default the repository
        // has. The click must flip it.
        val tips = container.fikkieTipsRepository.tipsEnabled.value
        compose.onNodeWithText("Tips van Fikkie tonen").performClick()
        wachtTot { container.fikkieTipsRepository.tipsEnabled.value != tips }
    }
}
