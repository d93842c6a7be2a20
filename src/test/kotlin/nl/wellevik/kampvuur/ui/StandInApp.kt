package nl.wellevik.kampvuur.ui

import android.content.ComponentName
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.MusicListApplication
import nl.wellevik.kampvuur.backend.Backend
import nl.wellevik.kampvuur.backend.Lid
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.ServerConfig
import nl.wellevik.kampvuur.playback.PlaybackService
import nl.wellevik.kampvuur.ui.common.simpleViewModelFactory
import org.junit.After
import org.robolectric.Shadows.shadowOf

/**
 * The real app (its [AppContainer]) pointed at a fresh stand-in server for each test: members are
 * seeded and logged in through the app's own session repository, ViewModels live in a store that
 * is cleared after the test, and [wachtOp] runs the main looper until a condition holds.
 */
abstract class StandInApp {
    val app: MusicListApplication = ApplicationProvider.getApplicationContext()
    /**
     * A new server per test, since JUnit makes a new instance of the class for each test.
     */
    val backend = Backend()
    val container: AppContainer get() = app.container
    private val winkel = ViewModelStore()
    /**
     * MainScope runs on the main looper, so collectors only move while the looper is idled, for
     * example inside wachtOp.
     */
    private val verzamelaars = MainScope()

    /** Robolectric can't bind media3's session service: the player's controller stays unconnected, as with no service. */
    init {
        shadowOf(app).declareComponentUnbindable(ComponentName(app, PlaybackService::class.java))
        // Runs before any test body, so logins and requests go to this test's server.
        ServerConfig.setOverride(app, backend.url)
    }

    /** Drains the main looper first: a dispatch that Robolectric drops there stalls every later compose test (see SchermRegel). */
    @After
    fun stopStandIn() {
        // Collectors and ViewModels stop first and the looper is drained next. The server closes
        // last, so work that runs while draining still finds it up.
        verzamelaars.cancel()
        winkel.clear()
        shadowOf(Looper.getMainLooper()).idle()
        backend.close()
    }

    /** A member on the stand-in server, logged in unless [inloggen] is false. */
    fun lid(naam: String, rol: String = "lid", inloggen: Boolean = true): Lid =
        backend.voegLidToe(naam, naam.lowercase(), "vuur-en-vlam", rol).also { if (inloggen) ingelogd(it) }

    /** Logs [lid] in through the app's session repository, in place of the current member. */
    fun ingelogd(lid: Lid): Lid = lid.also {
        // Blocks until the login is done. Fails on a member without a gebruikersnaam.
        runBlocking { container.sessionRepository.loginWithPassword(it.gebruikersnaam!!, it.wachtwoord) }
    }

    inline fun <reified T : ViewModel> vm(noinline maak: () -> T): T = vm(T::class.java, maak)

    /** A ViewModel as the app keeps it: in a store that is cleared after the test. */
    fun <T : ViewModel> vm(soort: Class<T>, maak: () -> T): T =
        ViewModelProvider(winkel, simpleViewModelFactory(maak))[soort.name + winkel.keys().size, soort]

    /** Runs the main looper until [voorwaarde] holds, at most [ms] milliseconds; its clock moves along, so a debounce or delay runs too. */
    fun wachtOp(ms: Long = 5_000, voorwaarde: () -> Boolean) {
        // The limit is wall-clock time. The looper clock moves 10 ms per round besides, and the
        // condition is checked only after at least one round.
        val tot = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (voorwaarde()) return
            check(System.currentTimeMillis() < tot) { "voorwaarde niet gehaald" }
            // A real pause, so work on other threads can finish between rounds.
            Thread.sleep(10)
        }
    }

    /** Everything [flow] emits from now on (a ViewModel's one-off events), collected on the main looper. */
    fun <T> verzamel(flow: Flow<T>): List<T> = mutableListOf<T>().also { lijst ->
        verzamelaars.launch { flow.collect { lijst += it } }
    }

    /** The next one-off event of a ViewModel. */
    fun <T> volgende(events: Flow<T>): T {
        // Unconfined starts collecting at once on this thread, so an event sent while wachtOp
        // idles the looper is caught.
        val d = CoroutineScope(Dispatchers.Unconfined).async { events.first() }
        wachtOp { d.isCompleted }
        return d.getCompleted()
    }
}
