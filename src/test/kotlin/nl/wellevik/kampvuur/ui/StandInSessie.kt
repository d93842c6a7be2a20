package nl.wellevik.kampvuur.ui

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.MusicListApplication
import nl.wellevik.kampvuur.backend.Backend
import nl.wellevik.kampvuur.backend.Lid
import nl.wellevik.kampvuur.network.ServerConfig
import org.robolectric.Shadows.shadowOf

/**
 * The app's container pointed at a fresh stand-in server, with [lid] logged in. View models run on
 * the main looper, so [wachtOp] keeps draining it while it waits.
 */
class StandInSessie(naam: String = "Anna") {
    val app = ApplicationProvider.getApplicationContext<MusicListApplication>()
    val container get() = app.container
    val backend = Backend()
    val lid: Lid = backend.voegLidToe(naam, naam.lowercase(), "vuur-en-vlam")

    init {
        ServerConfig.setOverride(app, backend.url)
        runBlocking { container.sessionRepository.loginWithPassword(lid.gebruikersnaam!!, "vuur-en-vlam") }
    }

    fun wachtOp(voorwaarde: () -> Boolean) {
        val tot = System.currentTimeMillis() + 5_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (voorwaarde()) return
            check(System.currentTimeMillis() < tot) { "voorwaarde niet gehaald" }
            Thread.sleep(10)
        }
    }

    /** Logs [ander] in on the same server in place of the current member. */
    fun wordt(ander: Lid) = runBlocking { container.sessionRepository.loginWithPassword(ander.gebruikersnaam!!, ander.wachtwoord) }

    /** Everything [flow] sends from now on, collected on the main looper. */
    fun <T> verzamel(flow: Flow<T>): List<T> = mutableListOf<T>().also { lijst ->
        scope.launch { flow.collect { lijst += it } }
    }

    private val scope = MainScope()

    fun stop() {
        scope.cancel()
        backend.close()
    }
}
