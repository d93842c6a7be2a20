/*
 * Drives LocationSharingEngine in virtual time against a scripted backend and a settable location
 * source, checking when it starts, what and when it posts, how it retries, what it reports and how
 * it stops. Each test builds a fresh Run through engine(): the backend hands out status and ping
 * answers in order, records ping times and collects reported failures. The engine's clock and its
 * state callback are tied to the same test scheduler and list. Tests that wait for run() to return
 * need a ping or status answer that ends the loop; open-ended ones run it with async and cancel
 * the job.
 */
package nl.wellevik.kampvuur.location

import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.location.LocationSharingEngine.State
import nl.wellevik.kampvuur.network.dto.LocationMode
import nl.wellevik.kampvuur.network.dto.LocationStatusDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The location-sharing loop: when it starts, posts, retries, reports and stops (virtual time).
 * Robolectric only gives kotlinx-coroutines its Android classes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocationSharingEngineTest {
    /**
     * Active, always-on sharing on this device: the status that lets the loop start, and the ping
     * answer that keeps it going.
     */
    private val sharing = ApiResult.Success(LocationStatusDto(enabled = true, mode = LocationMode.ALWAYS, activeNow = true))
    /**
     * Sharing is active on a different device that has a label; as a status or ping answer it ends
     * the loop with otherDeviceReason, which shows the label in parentheses.
     */
    private val otherDevice = ApiResult.Success(
        LocationStatusDto(mode = LocationMode.ALWAYS, activeNow = true, isThisDevice = false, activeDeviceLabel = "Pixel"),
    )
    private val otherDeviceReason = "Een ander apparaat deelt momenteel de locatie (Pixel)"
    /**
     * Mode NEVER: as an answer it ends the loop with Stopped(null), so no reason is given.
     */
    private val stopped = ApiResult.Success(LocationStatusDto(mode = LocationMode.NEVER))
    /**
     * A non-network failure with an HTTP-style code; after a 403 ping, detail becomes the stop
     * reason if the status recheck gives none.
     */
    private fun failure(code: Int, detail: String? = null) = ApiResult.Failure(code, detail, isNetworkError = false)

    private val hier = Fix(52.0, 5.0, null)
    /**
     * A fix the given distance north of hier, at 111 195 m per degree of latitude: noord(100.0)
     * lies about 0.0009 degrees further north.
     */
    private fun noord(meters: Double) = Fix(52.0 + meters / 111_195.0, 5.0, null)

    /** Answers in turn; the last answer repeats. */
    private class FakeBackend(
        val statusAnswers: MutableList<ApiResult<LocationStatusDto>>,
        val pingAnswers: MutableList<ApiResult<LocationStatusDto>>,
    ) : LocationSharingBackend {
        val pingTimes = mutableListOf<Long>()
        val posted = mutableListOf<Pair<Double, Double>>()
        val failures = mutableListOf<String>()
        // engine() replaces this with the test scheduler's clock, so pingTimes holds virtual
        // milliseconds.
        var now: () -> Long = { 0 }

        override suspend fun status() = next(statusAnswers)

        override suspend fun ping(latitude: Double, longitude: Double): ApiResult<LocationStatusDto> {
            pingTimes += now()
            posted += latitude to longitude
            return next(pingAnswers)
        }

        // Hands out answers front to back but keeps the last one, so a one-element list repeats
        // for every later call; an empty list throws on first().
        private fun <T> next(answers: MutableList<T>): T = if (answers.size > 1) answers.removeAt(0) else answers.first()

        override fun clearLocalFailure() {}

        override fun reportLocalFailure(reason: String) {
            failures += reason
        }
    }

    private class FakeSource(var fix: Fix?) : LocationSource {
        /**
         * Unlimited capacity, so trySend from the test succeeds without suspending; currentFix
         * ignores its limits and returns whatever fix is set.
         */
        val stream = Channel<Fix>(Channel.UNLIMITED)
        override fun updates(): Flow<Fix> = stream.receiveAsFlow()
        override suspend fun currentFix(maxAgeMs: Long, timeoutMs: Long): Fix? = fix
    }

    private class Run(val backend: FakeBackend, val source: FakeSource, val engine: LocationSharingEngine, val states: List<State>)

    private fun TestScope.engine(
        status: ApiResult<LocationStatusDto>,
        vararg pings: ApiResult<LocationStatusDto>,
        fix: Fix? = hier,
        recheck: ApiResult<LocationStatusDto>? = null,
    ): Run {
        /**
         * listOfNotNull drops a missing recheck, so every status call repeats the first answer;
         * with a recheck, the second status call (the one after a 403 ping) gets it.
         */
        val backend = FakeBackend(listOfNotNull(status, recheck).toMutableList(), pings.toMutableList()).also { it.now = { testScheduler.currentTime } }
        val source = FakeSource(fix)
        val states = mutableListOf<State>()
        /**
         * The engine's clock and its delays both follow the test scheduler, and each state it
         * reports is appended to states.
         */
        return Run(backend, source, LocationSharingEngine(backend, source, { testScheduler.currentTime }, { states += it }), states)
    }

    @Test
    fun startsOnlyWhenTheServerLetsThisDeviceShare() = runTest {
        for (refused in listOf(failure(401), failure(403))) {
            val run = engine(refused, sharing)
            // A 401 or 403 on the first status call stops the loop with no reason, before anything
            // is posted.
            assertEquals(State.Stopped(null), run.engine.run())
            assertTrue(run.backend.posted.isEmpty())
        }
        val other = engine(otherDevice, sharing)
        assertEquals(State.Stopped(otherDeviceReason), other.engine.run())
        assertTrue(other.backend.posted.isEmpty())
        // Any other failure counts as "sharing on": the loop posts at once.
        val offline = engine(failure(503), stopped)
        // After the 503 start the engine posts hier at once; the ping answer stopped then ends the
        // loop.
        assertEquals(State.Stopped(null), offline.engine.run())
        assertEquals(listOf(52.0 to 5.0), offline.backend.posted)
    }

    @Test
    fun postsAtOnceThenEveryHeartbeatUntilTheServerEndsIt() = runTest {
        val run = engine(sharing, sharing, otherDevice)
        assertEquals(State.Stopped(otherDeviceReason), run.engine.run())
        // The first ping goes out at virtual time 0 and the second four hours later (14 400 000
        // ms); that ping's otherDevice answer ends the loop.
        assertEquals(listOf(0L, 4 * 60 * 60 * 1000L), run.backend.pingTimes)
        // Sharing is reported once, not once per successful ping.
        assertEquals(listOf(State.Sharing), run.states)
    }

    @Test
    fun pingFailuresStopOrRetry() = runTest {
        // A 401 on a ping ends sharing with no reason.
        assertEquals(State.Stopped(null), engine(sharing, failure(401)).engine.run())

        // 403: the status is fetched again; the ping's refusal is the reason only without one there.
        val forbidden = engine(sharing, failure(403, "Geweigerd"), recheck = otherDevice)
        assertEquals(State.Stopped(otherDeviceReason), forbidden.engine.run())
        val refused = engine(sharing, failure(403, "Geweigerd"), recheck = stopped)
        assertEquals(State.Stopped("Geweigerd"), refused.engine.run())

        val offline = engine(sharing, failure(500), stopped)
        offline.engine.run()
        // A 500 ping is retried two minutes later (120 000 ms), and the stopped answer to that
        // retry ends the loop.
        assertEquals(listOf(0L, 2 * 60 * 1000L), offline.backend.pingTimes)
    }

    @Test
    fun aMissingFixIsReportedOnceAfterHalfAnHour() = runTest {
        val run = engine(sharing, sharing, fix = null)
        // run() does not return while no fix arrives, so it runs in the background and is
        // cancelled at the end.
        val job = async { run.engine.run() }
        advanceTimeBy(29 * 60 * 1000L)
        // Nothing has been reported 29 minutes in.
        assertTrue(run.backend.failures.isEmpty())
        advanceTimeBy(2 * 60 * 1000L)
        // By 91 minutes exactly one failure has been reported, although the loop kept trying: the
        // no-fix report is not repeated.
        advanceTimeBy(60 * 60 * 1000L)
        assertEquals(listOf(LocationSharingEngine.NO_FIX_REASON), run.backend.failures)
        assertEquals(listOf(State.NoFix), run.states)
        assertTrue(run.backend.posted.isEmpty())
        // Once a fix comes in, the next retry posts it.
        run.source.fix = hier
        // Within five minutes and one millisecond of the fix appearing, the engine reports
        // sharing.
        advanceTimeBy(5 * 60 * 1000L + 1)
        assertEquals(listOf(State.NoFix, State.Sharing), run.states)
        job.cancel()
    }

    @Test
    fun movementAndNudgesPostOnlyWhenDue() = runTest {
        val run = engine(sharing, sharing)
        val job = async { run.engine.run() }
        // runCurrent runs what is due at the current virtual time without moving the clock, here
        // the immediate first post.
        runCurrent()
        assertEquals(1, run.backend.posted.size)

        // 50 s after the first post the 45 s spacing the rules require has passed, so distance
        // decides: 30 m stays under the 60 m default threshold, while 100 m exceeds it.
        advanceTimeBy(50_000)
        run.source.stream.trySend(noord(30.0))
        runCurrent()
        assertEquals(1, run.backend.posted.size)
        run.source.stream.trySend(noord(100.0))
        runCurrent()
        assertEquals(2, run.backend.posted.size)

        // A nudge within two minutes of a post, without movement, posts nothing; later it does.
        run.source.fix = noord(100.0)
        run.engine.nudge()
        runCurrent()
        assertEquals(2, run.backend.posted.size)
        // Two minutes and one second later the same unmoved fix is posted.
        advanceTimeBy(2 * 60 * 1000L + 1_000)
        run.engine.nudge()
        runCurrent()
        assertEquals(3, run.backend.posted.size)
        job.cancel()
    }
}
