/*
 * Starts LocationSharingService under Robolectric against a MockWebServer, which the app reaches
 * through ServerConfig. It checks the foreground notification, its Uitzetten action, and whether
 * the service stops itself. Each test sets a dispatcher that answers only the location status
 * path, starts the service and reads the notification at once. It then calls untilStatusAnswered,
 * which waits for the engine's status request and the main-looper work that follows, before
 * checking how the service ended.
 */
package nl.wellevik.kampvuur.location

import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import nl.wellevik.kampvuur.MusicListApplication
import nl.wellevik.kampvuur.network.ServerConfig
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The sharing service: its notification, hiding it, and stopping when the server ends sharing. */
@RunWith(RobolectricTestRunner::class)
class LocationSharingServiceTest {
    /**
     * The application Robolectric builds here is the app's own MusicListApplication.
     */
    private val app = ApplicationProvider.getApplicationContext<MusicListApplication>()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        // The override has to be in place before the service starts, so that its requests reach
        // this server.
        ServerConfig.setOverride(app, server.url("/").toString())
    }

    @After
    fun tearDown() {
        // Cleared before shutdown, so later tests do not inherit this server's URL.
        ServerConfig.setOverride(app, null)
        server.shutdown()
    }

    /** Answers the status call with [json]; the app's other calls (its WebSocket) get a 404. */
    private fun status(json: String) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/api/location/me") MockResponse().setBody(json).setHeader("Content-Type", "application/json")
                else MockResponse().setResponseCode(404)
        }
    }

    /** Lets the engine's request come back and the main looper run what follows. */
    private fun untilStatusAnswered() {
        // Skips any other request and waits up to 5 s for each one; the !! fails the test when no
        // request arrives in time.
        while (server.takeRequest(5, TimeUnit.SECONDS)!!.path != "/api/location/me") Unit
        // The response is handled off the main thread, so about a second of short sleeps and
        // looper runs lets its result reach the service.
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun stopsItselfWhenTheServerSaysThisDeviceDoesNotShare() {
        status("""{"mode":"never"}""")
        val controller = Robolectric.buildService(LocationSharingService::class.java).create().startCommand(0, 1)
        val service = controller.get()
        // isRunning is already true before the status answer arrives.
        assertTrue(LocationSharingService.isRunning())
        val melding = shadowOf(service).lastForegroundNotification
        assertEquals("Kampvuur deelt je locatie", melding.extras.getString(NotificationCompat.EXTRA_TITLE))
        untilStatusAnswered()
        // The mode never answer makes the service stop itself and leave the foreground.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(shadowOf(service).isForegroundStopped)
        controller.destroy()
    }

    @Test
    fun uitzettenHidesTheNotificationButKeepsSharing() {
        status("""{"enabled":true,"mode":"always","active_now":true}""")
        val controller = Robolectric.buildService(LocationSharingService::class.java).create().startCommand(0, 1)
        val service = controller.get()
        val uitzetten = NotificationCompat.getAction(shadowOf(service).lastForegroundNotification, 0)!!
        assertEquals("Uitzetten", uitzetten.title)
        untilStatusAnswered()
        // Delivers the action's saved intent as a second start command, as a tap on it would.
        service.onStartCommand(shadowOf(uitzetten.actionIntent).savedIntent, 0, 2)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertFalse(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        // isRunning turns false only once the service is destroyed.
        assertFalse(LocationSharingService.isRunning())
    }
}
