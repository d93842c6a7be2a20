package nl.wellevik.kampvuur.ui.navigation

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import nl.wellevik.kampvuur.MainActivity
import nl.wellevik.kampvuur.backend.beheer
import nl.wellevik.kampvuur.backend.systeem
import nl.wellevik.kampvuur.ui.NepAndroidKeyStore
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** J137: once logged in, the app registers this device's push token with the server. */
@RunWith(RobolectricTestRunner::class)
class PushRegistratieTest : StandInApp() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scherm: ActivityController<MainActivity>? = null

    @Before
    fun sleutels() = NepAndroidKeyStore.installeer()

    @After
    fun sluit() {
        scherm?.pause()?.stop()?.destroy()
    }

    @Test
    fun loggedInTheDeviceIsRegisteredForPush() {
        val anna = lid("Anna")
        scherm = Robolectric.buildActivity(MainActivity::class.java).setup()

        compose.waitUntil(30_000) { compose.onAllNodesWithText("Hoi Anna").fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(10_000) { backend.systeem.abonnementen.isNotEmpty() }
        val abonnement = backend.systeem.abonnementen.single()
        assertEquals(listOf(anna.id, "android", "production"), listOf(abonnement.lidId, abonnement.platform, abonnement.omgeving))
        assertEquals(1, backend.beheer.apparaten["android"])
    }
}
