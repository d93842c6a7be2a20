/*
 * Logs a member into a SessieContainer aimed at an in-process Backend, and checks that the
 * WebSocket client connects there with that session and delivers only subscribed topics. The
 * override is set before the container is built. Collecting starts before subscribing, so no frame
 * is missed, and publishing waits until the server has seen the subscription.
 */
package nl.wellevik.kampvuur.network

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import nl.wellevik.kampvuur.backend.Backend
import nl.wellevik.kampvuur.backend.publiceer
import nl.wellevik.kampvuur.backend.ws
import nl.wellevik.kampvuur.di.SessieContainer
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The WebSocket goes to the chosen server, with the session, and brings the subscribed topics. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WsClientTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val backend = Backend()
    private lateinit var app: SessieContainer

    @After
    fun stop() {
        app.stop()
        backend.close()
    }

    @Test
    fun subscribedTopicsArriveFromTheChosenServer() = runBlocking {
        backend.voegLidToe("Anna", "anna", "kampvuur-geheim")
        ServerConfig.setOverride(context, backend.url)
        app = SessieContainer(context)
        app.sessionRepository.loginWithPassword("anna", "kampvuur-geheim")

        val ontvangen = async { app.wsClient.events.first() }
        app.wsClient.subscribe("tracks")
        withTimeout(20_000) {
            // Publishing earlier could reach the server before it knows of the subscription, and
            // the frame would not be delivered.
            while (backend.ws.verbindingen.none { "tracks" in it.topics }) delay(10)
        }
        backend.publiceer(WsEnvelopeDto(topic = "lan", type = "party"))
        // The lan frame is published first, so first() returning the tracks frame shows that
        // unsubscribed topics are not delivered.
        backend.publiceer(WsEnvelopeDto(topic = "tracks", type = "track_added", trackId = 7))

        val frame = withTimeout(20_000) { ontvangen.await() }
        assertEquals("tracks" to 7, frame.topic to frame.trackId)
        // There is a single connection, and it belongs to the logged-in member.
        assertEquals("Anna", backend.ws.verbindingen.single().lid.naam)
    }
}
