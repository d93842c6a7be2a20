/*
 * Drives LoginScreen with Compose test input and checks the outcome in the session state and in
 * the backend's request log. The @Before method adds Anna and shows the screen for every test. It
 * also captures the LocalAutofillTree, so a test can count autofill nodes. The local wachtOp lets
 * Compose go idle inside each check, so recomposition and the ViewModel's work can advance between
 * polls.
 */
package nl.wellevik.kampvuur.ui.login

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.autofill.AutofillTree
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import nl.wellevik.kampvuur.backend.Backend
import nl.wellevik.kampvuur.data.session.SessionState
import nl.wellevik.kampvuur.network.ServerConfig
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Logging in through the login screen, against the stand-in server. */
@OptIn(ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    /**
     * Set during composition, so it is null until toonInlogscherm has shown the screen.
     */
    private var autofillBoom: AutofillTree? = null

    @Before
    fun toonInlogscherm() {
        backend.voegLidToe("Anna", "anna", "kampvuur-geheim")
        // As AppNavHost builds it.
        val vm = LoginViewModel(container.sessionRepository, container.connectivityObserver)
        compose.toon { autofillBoom = LocalAutofillTree.current; LoginScreen(vm) }
    }

    /**
     * performTextInput inserts into the field's existing text, so tests that need a field's text
     * changed use performTextReplacement instead.
     */
    private fun logIn(gebruiker: String, wachtwoord: String) {
        compose.onNodeWithText("Gebruikersnaam").performTextInput(gebruiker)
        compose.onNodeWithText("Wachtwoord").performTextInput(wachtwoord)
        compose.onNodeWithText("Inloggen").performClick()
    }

    /** Lets the screen and its ViewModel run until [voorwaarde] holds. */
    private fun wachtOp(voorwaarde: () -> Boolean) = compose.waitUntil(5_000) {
        // waitUntil gives up after 5 seconds if the condition never holds.
        compose.waitForIdle()
        voorwaarde()
    }

    /**
     * This is the logged-in member's name, or null while the session is in any other state.
     */
    private fun ingelogdAls() = (container.sessionRepository.state.value as? SessionState.LoggedIn)?.member?.name

    @Test
    fun logsIn() {
        logIn("anna", "kampvuur-geheim")
        wachtOp { ingelogdAls() != null }
        assertEquals("Anna", ingelogdAls())
        // Typing recomposed the form; each field still has its one autofill node.
        assertEquals(2, autofillBoom!!.children.size)
    }

    @Test
    fun aWrongPasswordIsSaidAndCleared() {
        logIn("anna", "niet-goed")
        wachtOp { compose.onAllNodesWithText("Dat klopt niet. Probeer het nog eens.").fetchSemanticsNodes().isNotEmpty() }
        val veld = compose.onNodeWithText("Wachtwoord").fetchSemanticsNode()
        // After a wrong password, the password field's editable text is empty again.
        assertEquals("", veld.config[SemanticsProperties.EditableText].text)
    }

    @Test
    fun blankFieldsSendNothing() {
        // The first round has a blank password. The second round has a blank username with the
        // right password. Neither round may send a login.
        logIn("anna", "  ")
        compose.onNodeWithText("Gebruikersnaam").performTextReplacement("  ")
        compose.onNodeWithText("Wachtwoord").performTextReplacement("kampvuur-geheim")
        compose.onNodeWithText("Inloggen").performClick()
        compose.waitForIdle()
        // backend.verzoeken records the requests the backend received, so a missing session POST
        // proves the form stopped before the network.
        assertFalse("POST /api/session" in backend.verzoeken)
    }

    @Test
    fun aChosenServerIsUsedForTheLoginAndKept() {
        // A second backend that knows only Bram. Logging in as Bram can only succeed if the custom
        // URL is really used.
        val ander = Backend().apply { voegLidToe("Bram", "bram", "bram-zijn-geheim") }
        // The server row may lie below the visible part of the form, so it is scrolled into view
        // before the click.
        compose.onNodeWithText("Server: ${backend.url}").performScrollTo().performClick()
        compose.onNodeWithText("Aangepast").performClick()
        compose.onNodeWithText("Backend URL (eindigt op /)").performTextReplacement(ander.url)
        compose.onNodeWithText("Opslaan").performClick()

        logIn("bram", "bram-zijn-geheim")
        wachtOp { ingelogdAls() != null }
        assertEquals("Bram", ingelogdAls())
        // Initialising ServerConfig again from the app and still finding the override shows the
        // choice was kept, not only used for this login.
        ServerConfig.init(app)
        assertEquals(ander.url, ServerConfig.overrideBaseUrl)
        // The test started this second backend, so the test closes it.
        ander.close()
    }
}
