package nl.wellevik.kampvuur.location

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withTimeoutOrNull
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.LocationMode
import nl.wellevik.kampvuur.network.dto.LocationStatusDto

/**
 * The location-sharing control loop: when to post, for how long to wait, and
 * how to recover, given a [LocationSource] and a suspending
 * [LocationSharingBackend].
 *
 * All *decisions* are delegated to [LocationSharingRules]; this class only owns
 * the wait-select loop over its wake sources (a movement fix, a one-shot
 * update nudge, and a periodic tick that drives the heartbeat and no-fix
 * detection). Every piece of platform behaviour, including the clock, is
 * injected.
 *
 * [onState] receives state changes while the loop runs, and [nudge] asks for a
 * fresh one-shot fix; repeated nudges are coalesced via a conflated channel.
 */
class LocationSharingEngine(
    private val backend: LocationSharingBackend,
    private val source: LocationSource,
    private val clock: () -> Long,
    private val onState: (State) -> Unit,
    private val timing: Timing = Timing(),
) {
    sealed interface State {
        /** No fix could be posted for [Timing.noFixAfterMs]. */
        data object NoFix : State

        /** A fix was posted successfully. */
        data object Sharing : State

        /** Sharing ended; [reason] explains why, if known. */
        data class Stopped(val reason: String?) : State
    }

    data class Timing(
        /** Heartbeat interval while stationary. */
        val heartbeatMs: Long = 4 * 60 * 60 * 1000L,
        /** On a nudge, a fix is posted regardless of movement once the last post is this old. */
        val nudgePostAfterMs: Long = 2 * 60 * 1000L,
        /** Time without a post before "geen locatie ontvangen" is reported. */
        val noFixAfterMs: Long = 30 * 60 * 1000L,
        /** While no fix is available, heartbeat ticks re-check the source this often. */
        val noFixRetryMs: Long = 5 * 60 * 1000L,
        /** Retry delay after a failed post that was not an auth error. */
        val networkRetryMs: Long = 2 * 60 * 1000L,
        /** Longest single wait in the loop before the clock is checked again. */
        val waitChunkMs: Long = 60 * 1000L,
        /** How long to wait for a fresh fix from the source. */
        val fixTimeoutMs: Long = 30_000L,
        /** A cached fix usable on a heartbeat. */
        val heartbeatMaxAgeMs: Long = 10 * 60 * 1000L,
        /** A cached fix usable on a nudge. */
        val nudgeMaxAgeMs: Long = 60 * 1000L,
    )

    private sealed interface Event {
        data object Tick : Event
        data object Nudge : Event
        data class Moved(val fix: Fix) : Event
        data object StreamEnded : Event
    }

    private val nudges = Channel<Unit>(Channel.CONFLATED)

    /** Asks the loop to fetch a fresh fix and post it if due. */
    fun nudge() {
        // With a conflated channel, trySend never suspends, and many nudges before the loop reads
        // them become one.
        nudges.trySend(Unit)
    }

    /**
     * Runs until sharing can no longer continue (sharing off, refused, or an
     * auth error) or the coroutine is cancelled, and returns why it stopped.
     */
    suspend fun run(): State.Stopped = coroutineScope {
        val initial = initialStatus()
        if (initial == null) return@coroutineScope State.Stopped(null)

        var status: LocationStatusDto = initial
        if (LocationSharingRules.phaseFor(status) != SharingPhase.SHARING) {
            return@coroutineScope State.Stopped(LocationSharingRules.stopReason(status))
        }

        var stream: ReceiveChannel<Fix>? = source.updates().produceIn(this)
        var lastPostedFix: Fix? = null
        // No post has happened yet; starting the no-fix window here means NoFix is first reported
        // noFixAfterMs after start.
        var lastPostedAt = clock()
        // The first Tick is due at once, so a heartbeat attempt runs right after start even though
        // lastPostedAt counts as now.
        var timerDeadline = lastPostedAt
        var blockedByForbidden = false
        var reportedNoFix = false
        var stopped: State.Stopped? = null
        var latestStreamFix: Fix? = null

        /**
         * Posts [fix]; on success records it as the last post and schedules the
         * next heartbeat. A 401 stops the session, a 403 blocks movement posts
         * and re-checks the status, any other failure retries after
         * [Timing.networkRetryMs].
         */
        suspend fun post(fix: Fix, now: Long) {
            when (val result = backend.ping(fix.latitude, fix.longitude)) {
                is ApiResult.Success -> {
                    lastPostedFix = fix
                    lastPostedAt = now
                    status = result.value
                    blockedByForbidden = false
                    reportedNoFix = false
                    timerDeadline = now + timing.heartbeatMs
                    if (LocationSharingRules.phaseFor(status) == SharingPhase.SHARING) {
                        onState(State.Sharing)
                    } else {
                        // A successful ping can still report sharing ended; the loop then stops
                        // after this iteration.
                        stopped = State.Stopped(LocationSharingRules.stopReason(status))
                    }
                }
                is ApiResult.Failure -> when (result.statusCode) {
                    401 -> stopped = State.Stopped(null)
                    403 -> {
                        // Stays set until a later post succeeds, so movement and nudge posts stop
                        // while heartbeat ticks keep trying.
                        blockedByForbidden = true
                        when (val recheck = backend.status()) {
                            is ApiResult.Success -> {
                                status = recheck.value
                                if (LocationSharingRules.phaseFor(status) != SharingPhase.SHARING) {
                                    // The refusal detail from the ping is the fallback only when
                                    // the status gives no stop reason.
                                    stopped = State.Stopped(LocationSharingRules.stopReason(status) ?: result.detail)
                                } else {
                                    timerDeadline = now + timing.heartbeatMs
                                }
                            }
                            is ApiResult.Failure -> timerDeadline = now + timing.heartbeatMs
                        }
                    }
                    else -> {
                        val retryAt = now + timing.networkRetryMs
                        // Keeps an earlier pending deadline rather than pushing it out; with
                        // heartbeat due in 30 s and retry at 2 min, the heartbeat still fires at
                        // 30 s.
                        timerDeadline = if (timerDeadline > now) minOf(timerDeadline, retryAt) else retryAt
                    }
                }
            }
        }

        while (stopped == null) {
            // The wait is capped at waitChunkMs so a clock jump or a deadline moved inside post()
            // is noticed within one chunk; a deadline already past gives a zero wait and an
            // immediate Tick.
            val wait = (timerDeadline - clock()).coerceIn(0, timing.waitChunkMs)
            val currentStream = stream
            val event = withTimeoutOrNull(wait) {
                select<Event> {
                    nudges.onReceive { Event.Nudge }
                    // Null once the stream has ended, which drops this clause so select waits on
                    // nudges and the timeout only.
                    currentStream?.onReceiveCatching {
                        // Both normal close and failure end the stream; fixes then come only from
                        // currentFix on nudges and ticks.
                        it.getOrNull()?.let { fix -> Event.Moved(fix) } ?: Event.StreamEnded
                    }
                }
            } ?: Event.Tick
            val now = clock()

            when (event) {
                is Event.Moved -> {
                    latestStreamFix = event.fix

                    // Post right away when the update counts as movement.
                    val movementMin = LocationSharingRules.movementMinMeters(status)
                    if (!blockedByForbidden &&
                        LocationSharingRules.shouldPostMovement(event.fix, lastPostedFix, now - lastPostedAt, movementMin)
                    ) {
                        post(event.fix, now)
                    }
                }
                Event.Nudge -> {
                    // A fresh fix is tried first; the last streamed fix is the fallback, and a
                    // null result also clears that fallback.
                    val fix = source.currentFix(timing.nudgeMaxAgeMs, timing.fixTimeoutMs) ?: latestStreamFix
                    latestStreamFix = fix
                    if (fix == null) {
                        // Nothing fixable; the tick no-fix detection will pick it up.
                    } else {
                        val sincePost = now - lastPostedAt
                        // With no post yet, a nudge always posts; within nudgePostAfterMs of a
                        // post it posts only on movement.
                        val recentPost = sincePost < timing.nudgePostAfterMs && lastPostedFix != null
                        val movementMin = LocationSharingRules.movementMinMeters(status)
                        if (!blockedByForbidden &&
                            (!recentPost || LocationSharingRules.shouldPostMovement(fix, lastPostedFix, sincePost, movementMin))
                        ) {
                            post(fix, now)
                        }
                    }
                }
                Event.Tick -> {
                    // Ticks also come every waitChunkMs, so most of them do nothing until the
                    // deadline is reached.
                    if (now >= timerDeadline) {
                        val fix = source.currentFix(timing.heartbeatMaxAgeMs, timing.fixTimeoutMs) ?: latestStreamFix
                        latestStreamFix = fix
                        val heartbeat = LocationSharingRules.heartbeatPayload(fix, lastPostedFix, LocationSharingRules.movementMinMeters(status))
                        if (heartbeat == null) {
                            // Retrying at noFixRetryMs instead of heartbeatMs keeps the no-fix
                            // check running while the source has nothing.
                            timerDeadline = now + timing.noFixRetryMs
                            // reportedNoFix makes the report fire once per gap; only a successful
                            // post resets it.
                            if (!reportedNoFix && now - lastPostedAt >= timing.noFixAfterMs) {
                                reportedNoFix = true
                                backend.reportLocalFailure(NO_FIX_REASON)
                                onState(State.NoFix)
                            }
                        } else {
                            post(heartbeat, now)
                        }
                    }
                }
                Event.StreamEnded -> {
                    // Cancels the producer coroutine started by produceIn so it does not outlive
                    // its use.
                    stream?.cancel()
                    stream = null
                    // Only reachable when [stream] was non-null for this event's
                    // select, so clearing it is always accurate.
                }
            }
        }
        // The producer runs in this coroutineScope, which would not return while it is still
        // active.
        stream?.cancel()
        // The loop exits only after stopped is set, so the assertion holds.
        stopped!!
    }

    /** Resolves the preference/auth state to start from; null = stop (auth error). */
    private suspend fun initialStatus(): LocationStatusDto? = when (val r = backend.status()) {
        is ApiResult.Success -> r.value
        is ApiResult.Failure -> when (r.statusCode) {
            401 -> null
            // Both auth errors stop before the loop starts, with no reason given.
            403 -> null
            // Any other failure: assume sharing is on and let the loop retry.
            else -> LocationStatusDto(enabled = true, mode = LocationMode.ALWAYS, activeNow = true, isThisDevice = true)
        }
    }

    companion object {
        const val NO_FIX_REASON = "Geen locatie ontvangen van het toestel"
    }
}
