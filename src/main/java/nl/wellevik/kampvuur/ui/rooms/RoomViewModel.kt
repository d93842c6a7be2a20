/*
 * Keeps this device's playback in line with a shared room whose state lives on the server. Room
 * state arrives from the join call, a pushed update stream, a foreground poll and the host's own
 * setState calls; each path writes the room into the UI state and then calls syncPlayback, which
 * loads the current track into the media controller, sets play or pause and decides on the sync
 * pill. The controller connects asynchronously, so syncPlayback returns early until it exists, and
 * the connect coroutine then replays the latest room. Host actions go to the server first and
 * apply the returned room locally, while members correct drift through onResync.
 */
package nl.wellevik.kampvuur.ui.rooms

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import nl.wellevik.kampvuur.data.download.TrackDownloadRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.rooms.RoomUpdate
import nl.wellevik.kampvuur.data.rooms.RoomsRepository
import nl.wellevik.kampvuur.data.track.TrackRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.network.dto.RoomDto
import nl.wellevik.kampvuur.playback.PlayerControllerRepository

private const val DRIFT_THRESHOLD_MS = 3000L
private const val POLL_FALLBACK_INTERVAL_MS = 5000L

class RoomViewModel(
    private val roomsRepository: RoomsRepository,
    private val trackRepository: TrackRepository,
    private val controllerRepository: PlayerControllerRepository,
    private val downloadRepository: TrackDownloadRepository,
    private val roomId: Int,
    private val currentMemberId: Int,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {
    private val _uiState = MutableStateFlow(RoomUiState())
    val uiState: StateFlow<RoomUiState> = _uiState.asStateFlow()

    /**
     * Null until connect() in init succeeds; while null, every playback call in this class is
     * skipped.
     */
    private var controller: MediaController? = null
    /**
     * Id of the track whose media item is loaded, so repeated room states for the same track only
     * adjust play state instead of replacing and re-preparing the media.
     */
    private var loadedMediaTrackId: Int? = null
    private var positionTickerJob: Job? = null

    /**
     * Mirrors the controller's actual playing state, which can differ from room.isPlaying, the
     * host's intended state.
     */
    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _uiState.update { it.copy(isPlaying = isPlaying) }
        }
    }

    /**
     * Read from the latest room on each call, so it is false until join, an update or a poll has
     * delivered a room.
     */
    private val isHost: Boolean
        get() {
            val room = _uiState.value.room
            return room != null && room.hostMemberId == currentMemberId
        }

    init {
        viewModelScope.launch {
            // A failed connect ends only this coroutine; joining, updates and polling still run,
            // just without playback.
            val c = runCatching { controllerRepository.connect() }.getOrElse { return@launch }
            controller = c
            c.addListener(playerListener)
            // If a room already arrived before the controller was ready,
            // re-apply it now.
            _uiState.value.room?.let { syncPlayback(it) }
            // The ticker starts only here, so position and duration stay at 0 if no controller
            // connects.
            startPositionTicker()
        }
        viewModelScope.launch {
            when (val result = roomsRepository.join(roomId)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(room = result.value, isLoading = false) }
                    syncPlayback(result.value)
                }
                is ApiResult.Failure -> {
                    // Any join failure is shown as a missing room.
                    _uiState.update { it.copy(isLoading = false, closedReason = RoomClosedReason.NotFound) }
                }
            }
        }
        viewModelScope.launch {
            when (val result = trackRepository.getTracks()) {
                is ApiResult.Success -> _uiState.update {
                    // Only tracks with an audio URL are kept, so currentTrack and the metadata
                    // lookup in syncPlayback see only those.
                    it.copy(availableTracks = result.value.filter { t -> t.audioUrl != null })
                }
                is ApiResult.Failure -> Unit
            }
        }
        viewModelScope.launch {
            // State replaces the room and resyncs playback; Closed clears the room and marks it
            // closed by the host.
            roomsRepository.subscribeUpdates(roomId).collect { update: RoomUpdate ->
                when (update) {
                    is RoomUpdate.State -> {
                        _uiState.update { it.copy(room = update.room) }
                        syncPlayback(update.room)
                    }
                    RoomUpdate.Closed -> {
                        _uiState.update {
                            it.copy(room = null, closedReason = RoomClosedReason.HostClosed)
                        }
                    }
                }
            }
        }
        // Fallback poll of the room state, every 5s while in the foreground.
        viewModelScope.launch {
            // Backup to the update stream: the block re-reads the room from the server at a 5000
            // ms interval via pollZolangVoorgrond and the foreground flow.
            pollZolangVoorgrond(voorgrond, intervalMs = 5000) {
                // Once a close reason is set, polls return early, so a late success cannot bring a
                // closed room back.
                if (_uiState.value.closedReason != null) return@pollZolangVoorgrond
                when (val result = roomsRepository.getRoom(roomId)) {
                    is ApiResult.Success -> {
                        _uiState.update { it.copy(room = result.value) }
                        syncPlayback(result.value)
                    }
                    is ApiResult.Failure -> {
                        // Only a 404 closes the room; other failures are ignored until the next
                        // poll.
                        if (result.statusCode == 404) {
                            _uiState.update { it.copy(closedReason = RoomClosedReason.NotFound) }
                        }
                    }
                }
            }
        }
    }

    /**
     * With no current track or audio URL it only forgets the loaded id, so that track is reloaded
     * if it returns. A new track id replaces the media item and prepares it; the title falls back
     * to the room's track title when the track list has no match.
     */
    private fun syncPlayback(room: RoomDto) {
        val c = controller ?: return
        val trackId = room.currentTrackId
        val audioUrl = room.currentTrackAudioUrl
        if (trackId == null || audioUrl == null) {
            loadedMediaTrackId = null
            return
        }
        if (loadedMediaTrackId != trackId) {
            val metadata = _uiState.value.availableTracks.firstOrNull { it.id == trackId }
            val localFile = downloadRepository.localFile(trackId)
            // A downloaded local file is preferred over the streaming URL, which is made absolute
            // first.
            val uri = localFile?.let(Uri::fromFile) ?: Uri.parse(absoluteUrl(audioUrl))
            val mediaMetadata = MediaMetadata.Builder()
                .setTitle(metadata?.title ?: room.currentTrackTitle.orEmpty())
                .setArtist("Kamer van ${room.hostName}")
                .setArtworkUri(metadata?.thumbnailUrl?.let(Uri::parse))
                .build()
            c.setMediaItem(
                MediaItem.Builder()
                    .setMediaId(trackId.toString())
                    .setUri(uri)
                    .setMediaMetadata(mediaMetadata)
                    .build(),
            )
            c.prepare()
            loadedMediaTrackId = trackId
        }
        // Follows the host's play state; this method does not seek, so members only move through
        // onResync.
        c.playWhenReady = room.isPlaying
        val expected = expectedRoomPositionMs(room)
        _uiState.update {
            // Example: room at 42 s, playing, updatedAt 3 s before serverNow gives expected 45000
            // ms; a member at 41000 ms differs by 4000 > 3000 and sees the pill, a host never
            // does.
            it.copy(showSyncPill = shouldShowSyncPill(c.currentPosition, expected, isHost, 3000L))
        }
    }

    fun onResync() {
        val room = _uiState.value.room ?: return
        // The expected position is computed from the stored room's serverNow, so it reflects when
        // that room was fetched.
        controller?.seekTo(expectedRoomPositionMs(room))
        _uiState.update { it.copy(showSyncPill = false) }
    }

    /**
     * Picking a track starts it from 0 and playing.
     */
    fun onHostSelectTrack(trackId: Int) = onHostSetState(
        trackId = trackId,
        positionSeconds = 0,
        isPlaying = true,
    )

    fun onHostPlayPause() {
        val room = _uiState.value.room ?: return
        val c = controller ?: return
        // Sends the toggled play state with the local position truncated to whole seconds, e.g.
        // 12750 ms becomes 12.
        onHostSetState(
            trackId = room.currentTrackId,
            positionSeconds = (c.currentPosition / 1000).toInt(),
            isPlaying = !room.isPlaying,
        )
    }

    fun onHostSeek(positionMs: Long) {
        val room = _uiState.value.room ?: return
        // Seeks locally at once, before the server confirms.
        controller?.seekTo(positionMs)
        onHostSetState(
            trackId = room.currentTrackId,
            positionSeconds = (positionMs / 1000).toInt(),
            isPlaying = room.isPlaying,
        )
    }

    /**
     * On failure the room is left unchanged, so a local seek from onHostSeek is not undone.
     */
    private fun onHostSetState(trackId: Int?, positionSeconds: Int, isPlaying: Boolean) {
        viewModelScope.launch {
            when (val result = roomsRepository.setState(roomId, trackId, positionSeconds, isPlaying)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(room = result.value) }
                    syncPlayback(result.value)
                }
                is ApiResult.Failure -> Unit
            }
        }
    }

    /**
     * The result is ignored; the closed state appears only via a Closed update or a 404 poll.
     */
    fun onCloseRoom() = viewModelScope.launch { roomsRepository.close(roomId) }.let { Unit }

    fun onLeave() {
        viewModelScope.launch { roomsRepository.leave(roomId) }
        // Pauses immediately, without waiting for the leave request.
        controller?.pause()
    }

    private fun startPositionTicker() {
        positionTickerJob = viewModelScope.launch {
            while (isActive) {
                controller?.let { c ->
                    _uiState.update {
                        it.copy(
                            positionMs = c.currentPosition.coerceAtLeast(0L),
                            durationMs = c.duration.coerceAtLeast(0L),
                        )
                    }
                }
                delay(500)
            }
        }
    }

    /**
     * Stops the ticker and detaches the listener so the controller no longer writes into this
     * ViewModel.
     */
    override fun onCleared() {
        positionTickerJob?.cancel()
        controller?.removeListener(playerListener)
        super.onCleared()
    }
}
