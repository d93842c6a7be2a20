/*
 * Logs Anna in on the in-process backend and gives her a streak extended to 5 and a new badge. It
 * then starts a StreakVoorgrondController with a visibility flow fixed at true. The test waits
 * until badgeNotifier shows a badge, checks the streak notice from the session refresh, and checks
 * that dismissStreakExtended clears the notice. stop ends the controller after each test.
 */
package nl.wellevik.kampvuur.data.session

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.badgeVerdiend
import nl.wellevik.kampvuur.backend.streakVerlengd
import nl.wellevik.kampvuur.network.dto.EarnedBadgeDto
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The foreground session refresh sees an extended streak and then checks for new badges. */
@RunWith(RobolectricTestRunner::class)
class StreakVoorgrondControllerTest : StandInApp() {
    private var controller: StreakVoorgrondController? = null

    @After
    fun stop() {
        controller?.stop()
    }

    @Test
    fun anExtendedStreakShowsItsNoticeAndTheBadgeItEarned() {
        val anna = backend.voegLidToe("Anna", "anna", "vuur-en-vlam")
        val c = app.container
        runBlocking { c.sessionRepository.loginWithPassword("anna", "vuur-en-vlam") }
        backend.streakVerlengd(anna, 5)
        backend.badgeVerdiend(anna, EarnedBadgeDto("streak-5", "Vijf dagen op rij", "🔥"))

        // As the container builds it, with a clock on which every round's 15 minutes have passed.
        var stappen = 0L
        // stappen++ returns the old value, so the clock reads 0, 900 000 and 1 800 000 ms on
        // successive calls, one full interval apart.
        controller = StreakVoorgrondController(c.sessionRepository, c.badgeNotifier, c.appScope) { stappen++ * 15 * 60_000 }
            .also { it.start(MutableStateFlow(true)) }

        // wachtOp comes from StandInApp and idles until the badge is shown or its timeout fails
        // the test.
        wachtOp { c.badgeNotifier.current.value != null }
        assertEquals(5, c.sessionRepository.streakExtended.value?.currentStreak)
        assertEquals("streak-5", c.badgeNotifier.current.value?.key)
        c.sessionRepository.dismissStreakExtended()
        assertNull(c.sessionRepository.streakExtended.value)
    }
}
