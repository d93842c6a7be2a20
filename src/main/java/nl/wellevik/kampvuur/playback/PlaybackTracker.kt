/*
 * Reports how long each media item of a Media3 Player is listened to, through PlaysRepository. The
 * listener drives everything: when playback starts it registers a play once per track and starts a
 * one-second ticker that sends interim updates. Pausing stops the ticker and sends an interim
 * update, and a track change sends a final update and clears the per-track state. The listener
 * callbacks and the coroutines launched in scope share that state. volg moves tracking to another
 * player, and dispose ends it with a final update.
 */
package nl.wellevik.kampvuur.playback

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.plays.PlaysRepository
import nl.wellevik.kampvuur.data.util.ApiResult

/**
 * Luistert naar een [Player] en rapporteert de beluisterde tijd naar de
 * plays-API. Roep [dispose] aan om de laatste stand te bewaren.
 */
class PlaybackTracker(
    private var player: Player,
    private val playsRepository: PlaysRepository,
    private val scope: CoroutineScope,
) {
    private val listener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Vorige nummer afsluiten, dan de play-ID resetten zodat
            // [startTrackingIfNeeded] voor het volgende item een nieuwe start registreert.
            flushFinal(completed = reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO)
            resetForNewTrack()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                startTrackingIfNeeded()
                startTicker()
            } else {
                stopTicker()
                // Sends the seconds counted so far with completed false. Nothing is sent until
                // startPlay has returned an ID.
                flushInterim()
            }
        }

        // An error only stops counting; playId and the count are kept, so playing again continues
        // the same play.
        override fun onPlayerError(error: PlaybackException) {
            stopTicker()
        }
    }

    /**
     * Server ID of the current play. It stays null until startPlay succeeds and is cleared on
     * every track change.
     */
    private var playId: Int? = null
    /**
     * Blocks a second startPlay while one is still pending.
     */
    private var startPlayInFlight = false
    /**
     * Changes on every track change, so a startPlay result that arrives late can be recognised and
     * dropped.
     */
    private var trackGeneration = 0
    /**
     * Seconds counted by the ticker while playing, not the player's position.
     */
    private var accumulatedSeconds = 0
    private var tickerJob: Job? = null

    init {
        player.addListener(listener)
    }

    /** Schakelt de listener naar een nieuwe speler. */
    fun volg(nieuw: Player) {
        stopTicker()
        flushFinal(completed = true)
        resetForNewTrack()
        player.removeListener(listener)
        player = nieuw
        player.addListener(listener)
        // Tracking resumes at once here, because a player that is already playing gives no
        // isPlaying change to the new listener.
        if (player.isPlaying) {
            startTrackingIfNeeded()
            startTicker()
        }
    }

    fun dispose() {
        stopTicker()
        // Counts as completed only when the position has reached 95% of the duration.
        flushFinal(completed = wasNearEnd())
        player.removeListener(listener)
    }

    private fun startTrackingIfNeeded() {
        val mediaId = player.currentMediaItem?.mediaId ?: return
        if (playId != null || startPlayInFlight) return
        startPlayInFlight = true
        // Example: startPlay is launched at generation 3, then a transition moves it to 4, so the
        // returned ID is ignored.
        val generation = trackGeneration
        scope.launch {
            // A non-numeric mediaId clears the in-flight flag and registers nothing.
            val trackId = mediaId.toIntOrNull() ?: run {
                startPlayInFlight = false
                return@launch
            }
            val result = playsRepository.startPlay(trackId)
            if (generation != trackGeneration) return@launch
            if (result is ApiResult.Success) {
                playId = result.value
            }
            startPlayInFlight = false
        }
    }

    private fun startTicker() {
        // Only one ticker runs, so a repeated start keeps the running one and its count.
        if (tickerJob?.isActive == true) return
        tickerJob = scope.launch {
            while (true) {
                delay(1_000)
                accumulatedSeconds += 1
                // With the one-second delay this sends an update at 15, 30 and 45 counted seconds,
                // and so on.
                if (accumulatedSeconds % 15 == 0) flushInterim()
            }
        }
    }

    private fun stopTicker() {
        tickerJob?.cancel()
        tickerJob = null
    }

    private fun flushInterim() {
        val id = playId ?: return
        scope.launch {
            // accumulatedSeconds is read when the coroutine runs, not when flushInterim is called.
            playsRepository.updatePlay(id, accumulatedSeconds, false)
        }
    }

    private fun flushFinal(completed: Boolean) {
        val id = playId ?: return
        // The count is copied before launching, because resetForNewTrack runs right after and sets
        // it to zero.
        val seconds = accumulatedSeconds
        scope.launch {
            playsRepository.updatePlay(id, seconds, completed)
        }
    }

    private fun wasNearEnd(): Boolean {
        val duration = player.duration
        // A duration that is unknown (Media3 reports a negative value) or zero counts as not
        // completed.
        if (duration <= 0) return false
        val position = player.currentPosition
        // Example: a duration of 200000 ms needs a position of at least 190000 ms.
        return position >= duration * COMPLETED_THRESHOLD_FRACTION
    }

    private fun resetForNewTrack() {
        playId = null
        startPlayInFlight = false
        accumulatedSeconds = 0
        trackGeneration++
    }
}

private const val PATCH_INTERVAL_MS = 15_000L

private const val COMPLETED_THRESHOLD_FRACTION = 0.95
