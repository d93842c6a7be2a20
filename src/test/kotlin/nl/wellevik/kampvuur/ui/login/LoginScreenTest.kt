package nl.wellevik.kampvuur.ui.login

import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import nl.wellevik.kampvuur.backend.Backend
import nl.wellevik.kampvuur.data.session.SessionState
import nl.wellevik.kampvuur.di.SessieContainer
import nl.wellevik.kampvuur.network.ServerConfig
import nl.wellevik.kampvuur.ui.SchermRegel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J1 and J2 through the login screen, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginScreenTest {
    @get:Rule
    val compose = SchermRegel()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val backend = Backend()
    private lateinit var app: SessieContainer

    @Before
    fun toonInlogscherm() {
        backend.voegLidToe("Anna", "anna", "kampvuur-geheim")
        ServerConfig.setOverride(context, backend.url)
        app = SessieContainer(context)
        // As AppNavHost builds it.
        val vm = LoginViewModel(app.sessionRepository, app.connectivityObserver)
        compose.toon { LoginScreen(vm) }
    }

    @After
    fun stop() {
        app.stop()
        backend.close()
    }

    private fun logIn(gebruiker: String, wachtwoord: String) {
        compose.onNodeWithText("Gebruikersnaam").performTextInput(gebruiker)
        compose.onNodeWithText("Wachtwoord").performTextInput(wachtwoord)
        compose.onNodeWithText("Inloggen").performClick()
    }

    /** Lets the screen and its ViewModel run until [voorwaarde] holds. */
    private fun wachtOp(voorwaarde: () -> Boolean) = compose.waitUntil(5_000) {
        compose.waitForIdle()
        voorwaarde()
    }

    private fun ingelogdAls() = (app.sessionRepository.state.value as? SessionState.LoggedIn)?.member?.name

    @Test
    fun logsIn() {
        logIn("anna", "kampvuur-geheim")
        wachtOp { ingelogdAls() != null }
        assertEquals("Anna", ingelogdAls())
    }

    @Test
    fun aWrongPasswordIsSaidAndCleared() {
        logIn("anna", "niet-goed")
        wachtOp { compose.onAllNodesWithText("Dat klopt niet. Probeer het nog eens.").fetchSemanticsNodes().isNotEmpty() }
        val veld = compose.onNodeWithText("Wachtwoord").fetchSemanticsNode()
        assertEquals("", veld.config[SemanticsProperties.EditableText].text)
    }

    @Test
    fun blankFieldsSendNothing() {
        logIn("anna", "  ")
        compose.onNodeWithText("Gebruikersnaam").performTextReplacement("  ")
        compose.onNodeWithText("Wachtwoord").performTextReplacement("kampvuur-geheim")
        compose.onNodeWithText("Inloggen").performClick()
        compose.waitForIdle()
        assertFalse("POST /api/session" in backend.verzoeken)
    }

    @Test
    fun aChosenServerIsUsedForTheLoginAndKept() {
        val ander = Backend().apply { voegLidToe("Bram", "bram", "bram-zijn-geheim") }
        compose.onNodeWithText("Server: ${backend.url}").performScrollTo().performClick()
        compose.onNodeWithText("Aangepast").performClick()
        compose.onNodeWithText("Backend URL (eindigt op /)").performTextReplacement(ander.url)
        compose.onNodeWithText("Opslaan").performClick()

        logIn("bram", "bram-zijn-geheim")
        wachtOp { ingelogdAls() != null }
        assertEquals("Bram", ingelogdAls())
        ServerConfig.init(context)
        assertEquals(ander.url, ServerConfig.overrideBaseUrl)
        ander.close()
    }
}
