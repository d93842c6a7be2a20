package nl.wellevik.kampvuur

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.datastore.dataStoreFile
import nl.wellevik.kampvuur.backend.beheer
import nl.wellevik.kampvuur.backend.systeem
import nl.wellevik.kampvuur.data.settings.ThemeMode
import nl.wellevik.kampvuur.ui.StandInScherm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app as a user starts it: MainActivity on the real MusicListApplication, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : StandInScherm() {
    @Test
    fun startsOnTheLoginScreenAndAfterLoggingInShowsTheHomeScreen() {
        backend.voegLidToe("Anna", "anna", "vuur-en-vlam")
        start()

        compose.waitUntil(10_000) { zichtbaar("Inloggen") }
        compose.onNodeWithText("Gebruikersnaam").performTextInput("anna")
        compose.onNodeWithText("Wachtwoord").performTextInput("vuur-en-vlam")
        compose.onNodeWithText("Inloggen").performClick()

        compose.waitUntil(10_000) { zichtbaar("Hoi Anna") }
    }

    /** Once logged in, the app registers this device's push token with the server. */
    @Test
    fun loggedInTheDeviceIsRegisteredForPush() {
        val anna = lid("Anna")
        start()

        compose.waitUntil(30_000) { zichtbaar("Hoi Anna") }
        compose.waitUntil(10_000) { backend.systeem.abonnementen.isNotEmpty() }
        val abonnement = backend.systeem.abonnementen.single()
        assertEquals(listOf(anna.id, "android", "production"), listOf(abonnement.lidId, abonnement.platform, abonnement.omgeving))
        assertEquals(1, backend.beheer.apparaten["android"])
    }

    /** The keystore stand-in is there from the app's first line: a saved setting is written to its encrypted file and outlives a recreated activity. */
    @Test
    fun aSavedSettingSurvivesARecreatedActivity() {
        lid("Anna")
        start()
        compose.waitUntil(30_000) { zichtbaar("Hoi Anna") }

        container.themeRepository.setThemeMode(ThemeMode.DARK)
        compose.waitUntil(10_000) { app.dataStoreFile("settings.versleuteld").length() > 0 }
        scherm!!.recreate()

        compose.waitUntil(10_000) { zichtbaar("Hoi Anna") }
        assertEquals(ThemeMode.DARK, container.themeRepository.themeMode.value)
    }

    /** Instellingen → "Overal uitloggen" ends the member's other sessions and says so; when the server fails, it says that it couldn't. */
    @Test
    fun loggingOutEverywhereEndsTheOtherSessions() {
        val anna = lid("Anna")
        backend.nieuweSessie(anna) // another phone
        start()
        compose.waitUntil(30_000) { zichtbaar("Hoi Anna") }
        compose.onNodeWithContentDescription("Vuur").performClick()
        compose.onNodeWithText("Begrepen").performClick()
        compose.onNodeWithText("Zoek kanalen, mensen en functies").performTextInput("instel")
        compose.onNodeWithText("Instellingen").performClick()

        backend.storingen += "POST /api/session/logout-everywhere"
        val overalUitloggen = { compose.onNodeWithText("Overal uitloggen").performScrollTo().performClick() }
        overalUitloggen()
        compose.waitUntil(10_000) { zichtbaar("Kon niet overal uitloggen") }
        assertEquals(2, backend.sessies.size)

        backend.storingen.clear()
        overalUitloggen()
        compose.waitUntil(10_000) { zichtbaar("Overal uitgelogd — andere apparaten moeten opnieuw inloggen") }
        assertEquals(1, backend.sessies.size)
    }
}
