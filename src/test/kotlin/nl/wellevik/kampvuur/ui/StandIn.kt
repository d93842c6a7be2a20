package nl.wellevik.kampvuur.ui

import android.os.Looper
import java.time.Duration
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.MusicListApplication
import nl.wellevik.kampvuur.backend.Backend
import nl.wellevik.kampvuur.backend.Lid
import nl.wellevik.kampvuur.network.ServerConfig
import nl.wellevik.kampvuur.ui.common.simpleViewModelFactory
import org.robolectric.Shadows.shadowOf

/**
 * The real app (its container) pointed at a fresh stand-in server, for ViewModel tests: members are
 * seeded, [ingelogd] logs one in through the app's own session repository, ViewModels live in a
 * store that [close] clears, and [wachtOp] runs the main looper until a condition holds.
 */
class StandIn : AutoCloseable {
    val app: MusicListApplication = ApplicationProvider.getApplicationContext()
    val backend = Backend()
    private val winkel = ViewModelStore()
    private val verzamelaars = CoroutineScope(Dispatchers.Main.immediate)

    init {
        ServerConfig.setOverride(app, backend.url)
    }

    val container get() = app.container

    fun lid(naam: String, rol: String = "lid"): Lid = backend.voegLidToe(naam, naam.lowercase(), "vuur-en-vlam", rol)

    fun ingelogd(lid: Lid): Lid = lid.also {
        runBlocking { container.sessionRepository.loginWithPassword(lid.gebruikersnaam!!, "vuur-en-vlam") }
    }

    inline fun <reified T : ViewModel> vm(noinline maak: () -> T): T = vm(T::class.java, maak)

    fun <T : ViewModel> vm(soort: Class<T>, maak: () -> T): T =
        ViewModelProvider(winkel, simpleViewModelFactory(maak))[soort.name + winkel.keys().size, soort]

    /** Everything [flow] emits from now on (a ViewModel's one-off events), collected on the main looper. */
    fun <T> verzamel(flow: Flow<T>): List<T> = mutableListOf<T>().also { lijst ->
        verzamelaars.launch { flow.collect { lijst += it } }
    }

    fun wachtOp(voorwaarde: () -> Boolean) {
        val tot = System.currentTimeMillis() + 5_000
        while (true) {
            // The main looper's clock moves along with the real one, so a debounce or delay runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (voorwaarde()) return
            check(System.currentTimeMillis() < tot) { "voorwaarde niet gehaald" }
            Thread.sleep(10)
        }
    }

    override fun close() {
        verzamelaars.cancel()
        winkel.clear()
        shadowOf(Looper.getMainLooper()).idle()
        backend.close()
    }
}
