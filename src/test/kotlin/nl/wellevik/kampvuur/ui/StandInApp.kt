package nl.wellevik.kampvuur.ui

import android.content.ComponentName
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.MusicListApplication
import nl.wellevik.kampvuur.backend.Backend
import nl.wellevik.kampvuur.backend.Lid
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.ServerConfig
import nl.wellevik.kampvuur.playback.PlaybackService
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/**
 * The real app (its [AppContainer]) pointed at the stand-in server. ViewModels run on the main
 * looper, so waiting drains it.
 */
abstract class StandInApp {
    val app: MusicListApplication = ApplicationProvider.getApplicationContext()
    val backend = Backend()
    val container: AppContainer get() = app.container

    /** Robolectric can't bind media3's session service: the player's controller stays unconnected, as with no service. */
    @Before
    fun wijsNaarStandIn() {
        shadowOf(app).declareComponentUnbindable(ComponentName(app, PlaybackService::class.java))
        ServerConfig.setOverride(app, backend.url)
    }

    /** Drains the main looper first: a dispatch that Robolectric drops there stalls every later compose test (see SchermRegel). */
    @After
    fun stopStandIn() {
        shadowOf(Looper.getMainLooper()).idle()
        backend.close()
    }

    fun lid(naam: String, rol: String = "lid"): Lid =
        backend.voegLidToe(naam, naam.lowercase(), "vuur-en-vlam", rol).also {
            runBlocking { container.sessionRepository.loginWithPassword(it.gebruikersnaam!!, it.wachtwoord) }
        }

    /** Runs the main looper until [voorwaarde] holds, at most [ms] milliseconds. */
    fun wachtOp(ms: Long = 5_000, voorwaarde: () -> Boolean) {
        val tot = System.currentTimeMillis() + ms
        while (!voorwaarde()) {
            check(System.currentTimeMillis() < tot) { "voorwaarde niet gehaald" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The next one-off event of a ViewModel. */
    fun <T> volgende(events: Flow<T>): T {
        val d = CoroutineScope(Dispatchers.Unconfined).async { events.first() }
        wachtOp { d.isCompleted }
        return d.getCompleted()
    }
}
