package nl.wellevik.kampvuur.data.badges

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.MusicListApplication
import nl.wellevik.kampvuur.backend.Backend
import nl.wellevik.kampvuur.backend.badgeVerdiend
import nl.wellevik.kampvuur.network.ServerConfig
import nl.wellevik.kampvuur.network.dto.EarnedBadgeDto
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J10: new badges from the server, shown one at a time by the app's BadgeNotifier. */
@RunWith(RobolectricTestRunner::class)
class BadgeNotifierTest {
    private val app = ApplicationProvider.getApplicationContext<MusicListApplication>()
    private val backend = Backend()
    private val melder = app.container.badgeNotifier

    @After
    fun stop() = backend.close()

    private fun wachtOp(voorwaarde: () -> Boolean) {
        val tot = System.currentTimeMillis() + 5_000
        while (!voorwaarde()) {
            check(System.currentTimeMillis() < tot) { "voorwaarde niet gehaald" }
            Thread.sleep(20)
        }
    }

    @Test
    fun badgesQueueBehindTheOneShownAndAFailedCheckChangesNothing() {
        ServerConfig.setOverride(app, backend.url)
        val anna = backend.voegLidToe("Anna", "anna", "vuur-en-vlam")
        runBlocking { app.container.sessionRepository.loginWithPassword("anna", "vuur-en-vlam") }
        backend.badgeVerdiend(anna, EarnedBadgeDto("eerste-stem", "Eerste stem", "🗳️"))
        backend.badgeVerdiend(anna, EarnedBadgeDto("dj", "DJ", "🎧"))
        melder.checkForNewBadges()
        wachtOp { melder.current.value != null }
        assertEquals("eerste-stem", melder.current.value?.key)

        // The server is gone: the check fails silently and the queue stays as it was.
        backend.close()
        melder.checkForNewBadges()
        Thread.sleep(300)
        assertEquals("eerste-stem", melder.current.value?.key)
        melder.dismissCurrent()
        assertEquals("dj", melder.current.value?.key)
        melder.dismissCurrent()
        assertNull(melder.current.value)
    }
}
