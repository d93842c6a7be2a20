package nl.wellevik.kampvuur

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import nl.wellevik.kampvuur.backend.Backend
import nl.wellevik.kampvuur.network.ServerConfig
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app as a user starts it: MainActivity on the real MusicListApplication, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<MusicListApplication>()
    private val backend = Backend()
    private var scherm: ActivityController<MainActivity>? = null

    @After
    fun stop() {
        scherm?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        backend.close()
    }

    private fun zichtbaar(tekst: String) = compose.onAllNodesWithText(tekst).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun startsOnTheLoginScreenAndAfterLoggingInShowsTheHomeScreen() {
        backend.voegLidToe("Anna", "anna", "vuur-en-vlam")
        ServerConfig.setOverride(app, backend.url)
        scherm = Robolectric.buildActivity(MainActivity::class.java).setup()

        compose.waitUntil(10_000) { zichtbaar("Inloggen") }
        compose.onNodeWithText("Gebruikersnaam").performTextInput("anna")
        compose.onNodeWithText("Wachtwoord").performTextInput("vuur-en-vlam")
        compose.onNodeWithText("Inloggen").performClick()

        compose.waitUntil(10_000) { zichtbaar("Hoi Anna") }
    }
}
