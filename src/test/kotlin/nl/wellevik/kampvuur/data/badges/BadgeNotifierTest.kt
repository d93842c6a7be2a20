package nl.wellevik.kampvuur.data.badges

import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.badgeVerdiend
import nl.wellevik.kampvuur.network.dto.EarnedBadgeDto
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** New badges from the server, shown one at a time by the app's BadgeNotifier. */
@RunWith(RobolectricTestRunner::class)
class BadgeNotifierTest : StandInApp() {
    private val melder = app.container.badgeNotifier

    @Test
    fun badgesQueueBehindTheOneShownAndAFailedCheckChangesNothing() {
        val anna = backend.voegLidToe("Anna", "anna", "vuur-en-vlam")
        runBlocking { app.container.sessionRepository.loginWithPassword("anna", "vuur-en-vlam") }
        backend.badgeVerdiend(anna, EarnedBadgeDto("eerste-stem", "Eerste stem", "🗳️"))
        backend.badgeVerdiend(anna, EarnedBadgeDto("dj", "DJ", "🎧"))
        // Two badges earned in this order; the first earned is shown first and the second waits
        // behind it.
        melder.checkForNewBadges()
        wachtOp { melder.current.value != null }
        assertEquals("eerste-stem", melder.current.value?.key)

        // The server is gone: the check fails silently and the queue stays as it was.
        backend.close()
        melder.checkForNewBadges()
        // The check runs in the background, so the sleep gives the failing call time to finish
        // before the queue is inspected.
        Thread.sleep(300)
        assertEquals("eerste-stem", melder.current.value?.key)
        // Dismissing moves on to the next queued badge; after the last one current is null.
        melder.dismissCurrent()
        assertEquals("dj", melder.current.value?.key)
        melder.dismissCurrent()
        assertNull(melder.current.value)
    }
}
