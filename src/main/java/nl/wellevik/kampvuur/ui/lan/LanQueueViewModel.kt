/*
 * Drives the LAN queue screen by loading the queue and now-playing item in parallel and publishing
 * them as one state with derived fields. Votes and additions call the repositories and reload on
 * success; failures go out as one-shot events. Filter and sort changes rebuild the visible list
 * from the cached queue without any network call.
 */
package nl.wellevik.kampvuur.ui.lan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.lan.LanRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.track.AddTrackResult
import nl.wellevik.kampvuur.data.track.TrackRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.youtube.YoutubeSearchOutcome
import nl.wellevik.kampvuur.data.youtube.YoutubeSearchPolicy
import nl.wellevik.kampvuur.network.dto.LanNowPlayingDto
import nl.wellevik.kampvuur.network.dto.TrackDto

private const val POLL_INTERVAL_MS = 15_000L

class LanQueueViewModel(
    private val lanRepository: LanRepository,
    private val trackRepository: TrackRepository,
    private val youtubeSearchPolicy: YoutubeSearchPolicy,
    private val currentMemberId: Int,
    isGuest: Boolean,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {
    /**
     * Starts with isLoading true from the defaults, so the screen shows loading until the first
     * refresh lands.
     */
    private val _uiState = MutableStateFlow(
        LanQueueUiState(
            isGuest = isGuest,
        )
    )
    val uiState: StateFlow<LanQueueUiState> = _uiState.asStateFlow()

    /**
     * Buffered so trySend does not suspend while there is room; receiveAsFlow hands each event to
     * a single collector.
     */
    private val _events = Channel<LanQueueEvent>(Channel.BUFFERED)
    val events: Flow<LanQueueEvent> = _events.receiveAsFlow()

    init {
        viewModelScope.launch {
            // refresh launches its own coroutine and returns at once, so polling starts without
            // waiting for this first load.
            refresh()
            // Silently re-poll every 15 seconds while the app is in the foreground
            pollZolangVoorgrond(voorgrond, 15_000L) { refresh(silent = true) }
        }
    }

    fun onSetFilter(filter: LanQueueFilter) {
        val state = _uiState.value
        _uiState.value = state.copy(
            filter = filter,
            visibleQueue = visibleLanQueue(state.queue, filter, state.sortByAddedAt, currentMemberId),
        )
    }

    fun onToggleSort() {
        val state = _uiState.value
        // The toggled value is passed on explicitly because state still holds the old one.
        val sort = !state.sortByAddedAt
        _uiState.value = state.copy(
            sortByAddedAt = sort,
            visibleQueue = visibleLanQueue(state.queue, state.filter, sort, currentMemberId),
        )
    }

    fun onBoost(trackId: Int) {
        viewModelScope.launch {
            // Success reloads non-silently, which shows loading and clears any error; failure
            // sends the server detail or a fixed fallback text.
            when (val r = lanRepository.boost(trackId)) {
                is ApiResult.Success -> refresh()
                is ApiResult.Failure -> _events.trySend(LanQueueEvent.Error(r.detail ?: "Kon niet stemmen"))
            }
        }
    }

    fun onDemote(trackId: Int) {
        viewModelScope.launch {
            when (val r = lanRepository.demote(trackId)) {
                is ApiResult.Success -> refresh()
                is ApiResult.Failure -> _events.trySend(LanQueueEvent.Error(r.detail ?: "Kon niet stemmen"))
            }
        }
    }

    fun onAddTrack(youtubeUrl: String, isLanFragment: Boolean) {
        viewModelScope.launch {
            // Only Added reloads and signals Added; a Queued result reaches the UI as an Error
            // event carrying its message, with no reload.
            when (val r = trackRepository.addTrackByUrl(youtubeUrl, isLanFragment)) {
                is ApiResult.Success -> when (val result = r.value) {
                    is AddTrackResult.Added -> {
                        refresh()
                        _events.trySend(LanQueueEvent.Added)
                    }
                    is AddTrackResult.Queued -> _events.trySend(LanQueueEvent.Error(result.message))
                }
                is ApiResult.Failure -> _events.trySend(LanQueueEvent.Error(r.detail ?: "Kon de track niet toevoegen"))
            }
        }
    }

    suspend fun searchYoutube(query: String): ApiResult<YoutubeSearchOutcome> =
        youtubeSearchPolicy.search(query)

    fun refresh(silent: Boolean = false) {
        viewModelScope.launch {
            if (!silent) _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // Both requests run in parallel; only a failed queue yields an error, while a failed
            // now-playing call becomes null. Example: queue fails with detail d, now-playing
            // succeeds, so items are empty, nowPlaying is set and error is d.
            val queueD = async { lanRepository.getQueue() }
            val nowPlayingD = async { lanRepository.getNowPlaying() }
            val r = queueD.await()
            val np = nowPlayingD.await()
            applyQueue(
                items = (r as? ApiResult.Success)?.value ?: emptyList(),
                nowPlaying = (np as? ApiResult.Success)?.value,
                error = (r as? ApiResult.Failure)?.detail,
                silent = silent,
            )
        }
    }

    private fun applyQueue(
        items: List<TrackDto>,
        nowPlaying: LanNowPlayingDto?,
        error: String?,
        silent: Boolean = false,
    ) {
        // Filter and sort are read after the fetch, so a change made while loading still applies.
        // A silent poll keeps the previous error, neither showing nor clearing one; myTrackCount
        // counts the whole queue, not the visible subset.
        val state = _uiState.value
        _uiState.value = state.copy(
            isLoading = false,
            error = if (silent) state.error else error,
            queue = items,
            visibleQueue = visibleLanQueue(items, state.filter, state.sortByAddedAt, currentMemberId),
            myTrackCount = items.count { it.addedByMemberId == currentMemberId },
            nowPlaying = nowPlaying,
            nowPlayingRemainingSeconds = lanNowPlayingRemainingSeconds(nowPlaying),
        )
    }
}
