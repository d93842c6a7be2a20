package nl.wellevik.kampvuur

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import nl.wellevik.kampvuur.backend.beheer
import nl.wellevik.kampvuur.backend.systeem
import nl.wellevik.kampvuur.ui.NepAndroidKeyStore
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The app as a user starts it: MainActivity on the real MusicListApplication, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : StandInApp() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scherm: ActivityController<MainActivity>? = null

    @Before
    fun sleutels() = NepAndroidKeyStore.installeer()

    @After
    fun sluit() {
        scherm?.pause()?.stop()?.destroy()
    }

    private fun zichtbaar(tekst: String) = compose.onAllNodesWithText(tekst).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun startsOnTheLoginScreenAndAfterLoggingInShowsTheHomeScreen() {
        backend.voegLidToe("Anna", "anna", "vuur-en-vlam")
        scherm = Robolectric.buildActivity(MainActivity::class.java).setup()

        compose.waitUntil(10_000) { zichtbaar("Inloggen") }
        compose.onNodeWithText("Gebruikersnaam").performTextInput("anna")
        compose.onNodeWithText("Wachtwoord").performTextInput("vuur-en-vlam")
        compose.onNodeWithText("Inloggen").performClick()

        compose.waitUntil(10_000) { zichtbaar("Hoi Anna") }
    }

    /** J137: once logged in, the app registers this device's push token with the server. */
    @Test
    fun loggedInTheDeviceIsRegisteredForPush() {
        val anna = lid("Anna")
        scherm = Robolectric.buildActivity(MainActivity::class.java).setup()

        compose.waitUntil(30_000) { zichtbaar("Hoi Anna") }
        compose.waitUntil(10_000) { backend.systeem.abonnementen.isNotEmpty() }
        val abonnement = backend.systeem.abonnementen.single()
        assertEquals(listOf(anna.id, "android", "production"), listOf(abonnement.lidId, abonnement.platform, abonnement.omgeving))
        assertEquals(1, backend.beheer.apparaten["android"])
    }
}
