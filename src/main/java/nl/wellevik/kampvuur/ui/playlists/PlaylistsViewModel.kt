/*
 * Drives the playlists screen by holding PlaylistsUiState in a StateFlow and sending one-off error
 * messages through a channel. On creation it loads the list once and then hands a silent reload to
 * pollZolangVoorgrond along with the foreground flag. Each action calls PlaylistsRepository in its
 * own coroutine and maps ApiResult to a state update or an error event. Actions that change a
 * playlist's contents follow their success with a full load(), while create and delete edit the
 * cached list in place.
 */
package nl.wellevik.kampvuur.ui.playlists

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.playlists.PlaylistsRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.PlaylistDto

private const val POLL_INTERVAL_MS = 30_000L

// ─────────────────────────────────────────────────────────────────────────────
// ViewModel
// ─────────────────────────────────────────────────────────────────────────────

class PlaylistsViewModel(
    private val playlistsRepository: PlaylistsRepository,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    /**
     * Every update reads the current value and writes back a copy, so concurrent coroutines each
     * replace the whole state.
     */
    private val _uiState = MutableStateFlow(PlaylistsUiState())
    val uiState: StateFlow<PlaylistsUiState> = _uiState.asStateFlow()

    /**
     * trySend never suspends. A full buffer makes it fail, and that event is dropped.
     * receiveAsFlow hands each event to one collector only.
     */
    private val _events = Channel<PlaylistsEvent>(Channel.BUFFERED)
    val events: Flow<PlaylistsEvent> = _events.receiveAsFlow()

    /**
     * load() only launches its own coroutine and returns, so the polling starts without waiting
     * for the first fetch to finish.
     */
    init {
        viewModelScope.launch {
            load()
            pollZolangVoorgrond(voorgrond, 30_000L) {
                load(silent = true)
            }
        }
    }

    /**
     * A silent load shows no spinner and ignores failures, keeping the previous list and error. A
     * successful load of either kind clears the error and isLoading.
     */
    fun load(silent: Boolean = false) {
        viewModelScope.launch {
            if (!silent) _uiState.value = _uiState.value.copy(isLoading = true)
            when (val result = playlistsRepository.getPlaylists()) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(isLoading = false, playlists = result.value, error = null)
                }
                is ApiResult.Failure -> {
                    if (!silent) _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = result.detail ?: "Kon afspeellijsten niet laden",
                    )
                }
            }
        }
    }

    /**
     * Blank names are ignored and the rest is trimmed. On success the new playlist is put at the
     * front of the cached list without reloading.
     */
    fun onCreate(name: String) {
        if (name.isBlank()) return
        viewModelScope.launch {
            when (val result = playlistsRepository.create(name.trim())) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        playlists = listOf(result.value) + _uiState.value.playlists,
                    )
                }
                is ApiResult.Failure ->
                    _events.trySend(PlaylistsEvent.Error(result.detail ?: "Kon afspeellijst niet aanmaken"))
            }
        }
    }

    /**
     * On success the playlist leaves the cached list, and openedPlaylist becomes null only if it
     * was the deleted one. On failure the message is fixed and the server detail is not used.
     */
    fun onDelete(id: Int) {
        viewModelScope.launch {
            when (val result = playlistsRepository.delete(id)) {
                is ApiResult.Success -> {
                    val s = _uiState.value
                    _uiState.value = s.copy(
                        playlists = s.playlists.filter { it.id != id },
                        openedPlaylist = s.openedPlaylist?.takeIf { it.id != id },
                    )
                }
                is ApiResult.Failure ->
                    _events.trySend(PlaylistsEvent.Error("Kon afspeellijst niet verwijderen"))
            }
        }
    }

    /**
     * Sets the opened playlist and the loading flag before the request, so the detail view can
     * appear at once.
     */
    fun onOpen(playlist: PlaylistDto) {
        _uiState.value = _uiState.value.copy(openedPlaylist = playlist, isLoadingTracks = true)
        viewModelScope.launch {
            when (val result = playlistsRepository.getTracks(playlist.id)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(openedPlaylistTracks = result.value, isLoadingTracks = false)
                }
                is ApiResult.Failure -> {
                    _uiState.value = _uiState.value.copy(isLoadingTracks = false)
                    _events.trySend(PlaylistsEvent.Error("Kon tracks niet laden"))
                }
            }
        }
    }

    fun onCloseDetail() {
        _uiState.value = _uiState.value.copy(openedPlaylist = null, openedPlaylistTracks = emptyList())
    }

    /**
     * Takes the track list returned by removeTrack as the new contents, then runs a non-silent
     * load() of the playlist list.
     */
    fun onRemoveTrack(playlistId: Int, trackId: Int) {
        viewModelScope.launch {
            when (val result = playlistsRepository.removeTrack(playlistId, trackId)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(openedPlaylistTracks = result.value)
                    load()
                }
                is ApiResult.Failure ->
                    _events.trySend(PlaylistsEvent.Error("Kon track niet verwijderen"))
            }
        }
    }

    /**
     * onDone runs right after load() is launched, not after it completes, and is skipped on
     * failure.
     */
    fun onAddTrackToPlaylist(playlistId: Int, trackId: Int, onDone: () -> Unit) {
        viewModelScope.launch {
            when (val result = playlistsRepository.addTrack(playlistId, trackId)) {
                is ApiResult.Success -> { load(); onDone() }
                is ApiResult.Failure ->
                    _events.trySend(PlaylistsEvent.Error("Kon track niet toevoegen"))
            }
        }
    }

    /** Maakt een nieuwe playlist en voegt daarna meteen de opgegeven track toe. */
    fun onCreateAndAddTrack(name: String, trackId: Int, onDone: () -> Unit) {
        // Runs two requests in order. If adding the track fails, the new playlist stays in the
        // cached list, an error event is sent and onDone is not called.
        if (name.isBlank()) return
        viewModelScope.launch {
            when (val result = playlistsRepository.create(name.trim())) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        playlists = listOf(result.value) + _uiState.value.playlists,
                    )
                    when (val addResult = playlistsRepository.addTrack(result.value.id, trackId)) {
                        is ApiResult.Success -> { load(); onDone() }
                        is ApiResult.Failure ->
                            _events.trySend(PlaylistsEvent.Error("Kon track niet toevoegen"))
                    }
                }
                is ApiResult.Failure ->
                    _events.trySend(PlaylistsEvent.Error("Kon afspeellijst niet aanmaken"))
            }
        }
    }
}
