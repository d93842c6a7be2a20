/*
 * Connects to a media controller, mirrors its state into one StateFlow and loads the queue from a
 * repository into the player. A Player.Listener and a 500 ms ticker keep play state, buffering,
 * current track and position up to date. A foreground-only poll refreshes the queue silently,
 * which only reorders the player's existing items instead of reloading them. User actions either
 * go straight to the controller, doing nothing until it is connected, or call a repository and
 * then reload the queue or patch one track. Failures of those actions are sent once as
 * PlayerEvent.Error through a buffered channel.
 */
package nl.wellevik.kampvuur.ui.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import nl.wellevik.kampvuur.data.badges.BadgeNotifier
import nl.wellevik.kampvuur.data.download.TrackDownloadRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.track.QueueRepository
import nl.wellevik.kampvuur.data.track.ReorderDirection
import nl.wellevik.kampvuur.data.track.TrackRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.playback.PlayerControllerRepository
import nl.wellevik.kampvuur.playback.QueueMapper

private const val QUEUE_POLL_INTERVAL_MS = 15000L

class PlayerViewModel(
    private val queueRepository: QueueRepository,
    private val trackRepository: TrackRepository,
    private val controllerRepository: PlayerControllerRepository,
    private val badgeNotifier: BadgeNotifier,
    private val downloadRepository: TrackDownloadRepository,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    /**
     * Assigned once by the init coroutine after connect() succeeds; onCleared removes the listener
     * from it.
     */
    private var controller: MediaController? = null
    /**
     * Allows at most one ticker: startPositionTicker returns early while this job is active, and
     * stopPositionTicker cancels and clears it.
     */
    private var positionTickerJob: Job? = null

    /**
     * Each update copies the current value, so fields that are not named keep their values.
     */
    private val _uiState = MutableStateFlow(PlayerUiState())
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    /**
     * Buffered, so trySend from a failed action succeeds without a collector until the buffer
     * fills; receiveAsFlow hands each event to only one collector.
     */
    private val _events = Channel<PlayerEvent>(Channel.BUFFERED)
    val events: Flow<PlayerEvent> = _events.receiveAsFlow()

    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _uiState.value = _uiState.value.copy(isPlaying = isPlaying)
            // Position is only polled while playing, so while paused it changes only through
            // onSeekTo and track transitions.
            if (isPlaying) startPositionTicker() else stopPositionTicker()
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Any state other than buffering (ready, idle, ended) clears the flag.
            _uiState.value = _uiState.value.copy(isBuffering = playbackState == Player.STATE_BUFFERING)
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // mediaId holds the track id as a string, and a missing or non-numeric id gives null.
            // Position resets to 0 so the previous track's position is not shown; durationMs keeps
            // its value until the ticker or a full load refreshes it.
            _uiState.value = _uiState.value.copy(
                currentTrackId = mediaItem?.mediaId?.toIntOrNull(),
                positionMs = 0L,
            )
        }
    }

    /**
     * The two coroutines run independently, so a poll can fire before the controller exists; in
     * that case its reordering step is skipped.
     */
    init {
        viewModelScope.launch {
            // connect() suspends. Until it returns, or when it fails, controller is null, so the
            // play, seek and select calls do nothing.
            val controller = runCatching { controllerRepository.connect() }.getOrElse { return@launch }
            this@PlayerViewModel.controller = controller
            controller.addListener(playerListener)
            // Seeds state from a controller that may already be playing; an unknown duration is
            // C.TIME_UNSET, which is negative, so it is coerced to 0.
            _uiState.value = _uiState.value.copy(
                currentTrackId = controller.currentMediaItem?.mediaId?.toIntOrNull(),
                isPlaying = controller.isPlaying,
                durationMs = controller.duration.coerceAtLeast(0L),
            )
            // Runs only after controller is set, so the full load can hand the items to the
            // player.
            loadQueue()
        }
        // De wachtrij wordt elke 15 seconden stil ververst zolang de app op de voorgrond is.
        viewModelScope.launch {
            pollZolangVoorgrond(voorgrond, 15_000L) { loadQueue(silent = true) }
        }
    }

    /**
     * @param silent wanneer `true` wordt alleen de wachtrij in de staat bijgewerkt, zonder
     * laadindicator of foutmelding en zonder de speler opnieuw te vullen; de speler volgt dan alleen
     * de nieuwe volgorde.
     */
    fun loadQueue(silent: Boolean = false) {
        // Each call launches its own coroutine and overlapping calls are not serialized, so
        // whichever finishes last sets queueTracks.
        viewModelScope.launch {
            if (!silent) {
                // A silent load leaves isLoading and error untouched, so a poll never shows a
                // spinner or clears a visible error.
                _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            }
            when (val result = queueRepository.getQueue()) {
                is ApiResult.Success -> {
                    val queue = result.value
                    _uiState.value = _uiState.value.copy(
                        queueTracks = queue.tracks,
                        shuffleSeed = queue.shuffleSeed,
                        isLoading = false,
                    )
                    // A silent refresh never calls setQueue, so the 15-second poll does not
                    // interrupt or restart playback; it only moves the player's items into the
                    // queue's order.
                    if (silent) {
                        controller?.let { player -> volgVolgorde(player, queue.tracks) }
                    } else {
                        // Passes a per-track lookup of the downloaded local file to QueueMapper
                        // when building the media items.
                        val items = QueueMapper.toMediaItems(queue.tracks) { trackId ->
                            downloadRepository.localFile(trackId)
                        }
                        // resumeMediaId uses the same string form as the mediaId comparisons
                        // elsewhere, and is null when the queue has no resume track.
                        controller?.let { player ->
                            controllerRepository.setQueue(
                                player,
                                items,
                                resumeMediaId = queue.resumeTrackId?.toString(),
                            )
                            // Reads the player back right after setQueue, because the current item
                            // may have changed; the duration is coerced as in init.
                            _uiState.value = _uiState.value.copy(
                                currentTrackId = player.currentMediaItem?.mediaId?.toIntOrNull(),
                                durationMs = player.duration.coerceAtLeast(0L),
                            )
                        }
                    }
                }
                is ApiResult.Failure -> {
                    // Silent failures are dropped, so the queue already on screen stays as it is.
                    if (!silent) {
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            error = result.detail ?: "Kon wachtrij niet laden",
                        )
                    }
                }
            }
        }
    }

    /** Zet de items van de speler in de volgorde van [tracks], zonder het spelende nummer te onderbreken. */
    private fun volgVolgorde(player: MediaController, tracks: List<TrackDto>) {
        // Walks tracks in order, moving each matching player item to position doel. Example:
        // tracks A,B,C with player items C,A,B: A moves from 1 to 0 (A,C,B), B moves from 2 to 1
        // (A,B,C), and C is already at 2. A track not in the player is skipped without advancing
        // doel, and player items missing from tracks end up after the placed ones in their old
        // relative order.
        var doel = 0
        for (track in tracks) {
            val id = track.id.toString()
            // Searching from doel onward keeps items that are already placed from moving again, so
            // a duplicate id matches the next copy.
            val nu = (doel until player.mediaItemCount).firstOrNull { player.getMediaItemAt(it).mediaId == id } ?: continue
            if (nu != doel) player.moveMediaItem(nu, doel)
            doel++
        }
    }

    fun onPlayPause() {
        // Reads isPlaying from the player instead of uiState, so the toggle follows the player
        // even if the state lags.
        controller?.let { player ->
            if (player.isPlaying) player.pause() else player.play()
        }
    }

    fun onNext() {
        controller?.seekToNextMediaItem()
    }

    fun onPrevious() {
        controller?.seekToPreviousMediaItem()
    }

    fun onSeekTo(positionMs: Long) {
        controller?.seekTo(positionMs)
        // Written even when controller is null, so the shown position changes at once, also while
        // paused when no ticker runs; the value is not clamped.
        _uiState.value = _uiState.value.copy(positionMs = positionMs)
    }

    /** Spring direct naar een nummer in de wachtrij (via media-ID). */
    fun onSelectQueueItem(trackId: Int) {
        val player = controller ?: return
        // Linear search by mediaId; an id that is not in the player leaves playback unchanged.
        for (i in 0 until player.mediaItemCount) {
            if (player.getMediaItemAt(i).mediaId == trackId.toString()) {
                // Starts the chosen item from 0 ms, and play() resumes playback if it was paused.
                player.seekTo(i, 0)
                player.play()
                return
            }
        }
    }

    /** Handmatig opnieuw shufflen (vervangt de wachtrij-volgorde). */
    fun onReshuffle() {
        viewModelScope.launch {
            when (val result = queueRepository.reshuffle()) {
                is ApiResult.Success -> loadQueue()
                is ApiResult.Failure -> _events.trySend(PlayerEvent.Error(result.detail ?: "Kon niet opnieuw shufflen"))
            }
        }
    }

    /** Neemt een shuffle-code over en laadt daarna de wachtrij opnieuw. */
    fun onAdoptSeed(seed: Long) {
        viewModelScope.launch {
            when (val result = queueRepository.adoptSeed(seed)) {
                is ApiResult.Success -> loadQueue()
                is ApiResult.Failure -> _events.trySend(PlayerEvent.Error(result.detail ?: "Kon shuffle-code niet overnemen"))
            }
        }
    }

    /** Verschuift een nummer in de wachtrij-volgorde. */
    fun onReorder(trackId: Int, direction: ReorderDirection) {
        viewModelScope.launch {
            when (val result = queueRepository.reorder(trackId, direction)) {
                is ApiResult.Success -> loadQueue(silent = true)
                is ApiResult.Failure -> _events.trySend(PlayerEvent.Error(result.detail ?: "Kon wachtrij niet aanpassen"))
            }
        }
    }

    fun onToggleReaction(trackId: Int, emoji: String) {
        viewModelScope.launch {
            when (val result = trackRepository.toggleReaction(trackId, emoji)) {
                is ApiResult.Success -> {
                    // The repository returns the updated track, which replaces its entry in state;
                    // badges are checked only after a success.
                    replaceTrack(result.value)
                    badgeNotifier.checkForNewBadges()
                }
                is ApiResult.Failure ->
                    _events.trySend(PlayerEvent.Error(result.detail ?: "Kon reactie niet plaatsen"))
            }
        }
    }

    fun onToggleVote(trackId: Int, currentlyVoted: Boolean) {
        viewModelScope.launch {
            // The caller's currentlyVoted picks the request, so a stale value sends the opposite
            // one.
            val result = if (currentlyVoted) trackRepository.unvote(trackId) else trackRepository.vote(trackId)
            when (result) {
                is ApiResult.Success -> {
                    replaceTrack(result.value)
                    badgeNotifier.checkForNewBadges()
                }
                is ApiResult.Failure ->
                    _events.trySend(PlayerEvent.Error(result.detail ?: "Kon stem niet verwerken"))
            }
        }
    }

    private fun replaceTrack(updated: TrackDto) {
        // Replaces every entry with the same id; if the id is absent the list stays the same.
        val newTracks = _uiState.value.queueTracks.map { if (it.id == updated.id) updated else it }
        _uiState.value = _uiState.value.copy(queueTracks = newTracks)
    }

    private fun startPositionTicker() {
        if (positionTickerJob?.isActive == true) return
        positionTickerJob = viewModelScope.launch {
            // Loops until the job is cancelled by stopPositionTicker or the scope, with delay as
            // the cancellation point; a null controller only makes it wait.
            while (true) {
                controller?.let { player ->
                    _uiState.value = _uiState.value.copy(
                        positionMs = player.currentPosition.coerceAtLeast(0L),
                        durationMs = player.duration.coerceAtLeast(0L),
                    )
                }
                delay(500)
            }
        }
    }

    private fun stopPositionTicker() {
        positionTickerJob?.cancel()
        positionTickerJob = null
    }

    override fun onCleared() {
        // Removes the listener so the controller no longer calls into this cleared ViewModel or
        // restarts the ticker.
        stopPositionTicker()
        controller?.removeListener(playerListener)
        super.onCleared()
    }
}
