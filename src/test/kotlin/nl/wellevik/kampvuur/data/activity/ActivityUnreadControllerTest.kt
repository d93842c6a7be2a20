package nl.wellevik.kampvuur.data.activity

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.activiteitVan
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The counter on Activiteit, as the app's container builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ActivityUnreadControllerTest : StandInApp() {
    private val teller = app.container.activityUnreadController

    @After
    fun stop() {
        teller.stop()
    }

    @Test
    fun theCounterShowsUnreadEventsWhileSwitchedOnAndKeepsItsValueWhenTheServerFails() = runBlocking {
        backend.voegLidToe("Anna", "anna", "vuur-en-vlam")
        val bram = backend.voegLidToe("Bram", "bram", "vuur-en-vlam")
        app.container.sessionRepository.loginWithPassword("anna", "vuur-en-vlam")
        repeat(3) { backend.activiteitVan(bram) }

        teller.start(MutableStateFlow(true))
        // Calling start a second time while the counter runs still leaves the count at 3.
        teller.start(MutableStateFlow(true))
        wachtOp { teller.unreadCount.value == 3 }

        val activiteit = app.container.activityRepository
        // With the counter setting off, refreshNow gives 0. Turning it back on brings back the
        // server's 3.
        activiteit.toggleCounter(false)
        teller.refreshNow()
        assertEquals(0, teller.unreadCount.value)
        activiteit.toggleCounter(true)
        teller.refreshNow()
        assertEquals(3, teller.unreadCount.value)

        // The server drops the session: the fetch fails and the counter keeps what it showed.
        backend.sessies.clear()
        teller.refreshNow()
        assertEquals(3, teller.unreadCount.value)

        // Stopping resets the count to 0, unlike a failed fetch, which keeps the last value.
        teller.stop()
        assertEquals(0, teller.unreadCount.value)
    }
}
