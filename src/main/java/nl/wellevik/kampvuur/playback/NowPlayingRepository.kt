/*
 * Builds a now-playing snapshot by pairing the connected controller's current media item with
 * track metadata fetched from the queue. start connects once on the main dispatcher and registers
 * the listener. Each transition, play-state change or metadata refresh rebuilds the state through
 * updateFromController, and the state stays null until a controller connects.
 */
package nl.wellevik.kampvuur.playback

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.track.QueueRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.TrackDto

/**
 * connects to the PlaybackService on demand and exposes a single StateFlow derived from
 * the controller's player events.
 */
class NowPlayingRepository(
    private val controllerRepository: PlayerControllerRepository,
    private val queueRepository: QueueRepository,
    private val appScope: CoroutineScope,
) {
    /**
     * null until the first update after a controller connects; after that it always holds a full
     * snapshot.
     */
    private val _state = MutableStateFlow<NowPlayingState?>(null)
    val state: StateFlow<NowPlayingState?> = _state.asStateFlow()

    private var controller: MediaController? = null
    /**
     * keyed by track id; a failed queue fetch leaves it as it was, so labels from the last
     * successful load remain.
     */
    private var tracksById: Map<Int, TrackDto> = emptyMap()

    private val listener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            updateFromController()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // uses the value the callback reports rather than reading it back from the controller.
            updateFromController(isPlaying)
        }
    }

    /**
     * connects to PlaybackService on demand; no-op once a controller is connected.
     */
    fun start() {
        // returns early once a controller is stored; a failed connect leaves it null, so a later
        // call tries again.
        if (controller != null) return
        appScope.launch(Dispatchers.Main) {
            val c = runCatching { controllerRepository.connect() }.getOrElse { return@launch }
            controller = c
            c.addListener(listener)
            // load track metadata once so the state has a label before any
            // transitions fire.
            refreshTrackMetadata()
        }
    }

    /** play/pause toggle. */
    fun togglePlayPause() {
        val c = controller ?: return
        if (c.isPlaying) c.pause() else c.play()
    }

    suspend fun refreshTrackMetadata() {
        val queueResult = queueRepository.getQueue()
        if (queueResult is ApiResult.Success) {
            tracksById = queueResult.value.tracks.associateBy { it.id }
        }
        updateFromController()
    }

    private fun updateFromController(isPlayingOverride: Boolean? = null) {
        val c = controller ?: return
        val mediaItem = c.currentMediaItem
        // a media id that isn't numeric, such as "abc", gives a null trackId and no labels.
        val id = mediaItem?.mediaId?.toIntOrNull()
        val track = id?.let { tracksById[it] }
        // artist falls back to channelTitle; an id missing from tracksById yields all-null labels.
        _state.value = NowPlayingState(
            trackId = id,
            title = track?.title,
            artist = track?.artist ?: track?.channelTitle,
            thumbnailUrl = track?.thumbnailUrl,
            isPlaying = isPlayingOverride ?: c.isPlaying,
        )
    }
}
