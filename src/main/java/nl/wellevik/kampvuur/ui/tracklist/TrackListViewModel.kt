/*
 * Drives the track list screen: one MutableStateFlow of TrackListUiState holds list, filters,
 * pending queue and highlight, while a buffered channel carries one-off info and error messages.
 * On creation it loads tracks and then the pending queue, keeps polling both through
 * pollZolangVoorgrond, refetches after each track event when a source is given, and mirrors the
 * tag catalog cache into the state. User actions call TrackRepository and then patch the state
 * locally from the returned track or result instead of reloading. Adding, deleting, reacting and
 * voting also trigger a badge check.
 */
package nl.wellevik.kampvuur.ui.tracklist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import nl.wellevik.kampvuur.data.badges.BadgeNotifier
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.stats.StatsRepository
import nl.wellevik.kampvuur.data.tags.TagCatalogCache
import nl.wellevik.kampvuur.data.track.AddTrackResult
import nl.wellevik.kampvuur.data.track.DeleteTrackResult
import nl.wellevik.kampvuur.data.track.TrackEvents
import nl.wellevik.kampvuur.data.track.TrackNameRules
import nl.wellevik.kampvuur.data.track.TrackRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.youtube.YoutubeSearchOutcome
import nl.wellevik.kampvuur.data.youtube.YoutubeSearchPolicy
import nl.wellevik.kampvuur.network.dto.StatsDto
import nl.wellevik.kampvuur.network.dto.TrackDto

private const val EVENT_SAMEN_MS = 400L
private const val POLL_INTERVAL_MS = 30_000L
const val TRACK_NIET_MEER_IN_DE_LIJST = "Dit nummer staat niet meer in de lijst."
private const val WACHT_OP_LIJST_MS = 10_000L

class TrackListViewModel(
    private val trackRepository: TrackRepository,
    private val badgeNotifier: BadgeNotifier,
    private val tagCatalogCache: TagCatalogCache,
    private val youtubeSearchPolicy: YoutubeSearchPolicy,
    private val statsRepository: StatsRepository,
    /** Synchroniseer-polling pauzeert in de achtergrond. */
    private val voorgrond: StateFlow<Boolean>,
    /**
     * Optionele bron van track-events — bij `null` blijft de tracklijst op
     * de poll en handmatig verversen.
     */
    private val trackEvents: TrackEvents? = null,
) : ViewModel() {

    private val _uiState = MutableStateFlow(TrackListUiState())
    val uiState: StateFlow<TrackListUiState> = _uiState.asStateFlow()

    /**
     * trySend never suspends; if the buffer is full the event is dropped. receiveAsFlow hands each
     * event to only one collector.
     */
    private val _events = Channel<TrackListEvent>(Channel.BUFFERED)
    val events: Flow<TrackListEvent> = _events.receiveAsFlow()

    init {
        viewModelScope.launch {
            // Clears any earlier error so the screen shows a spinner, not a stale message, during
            // the first fetch.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // Tracks are fetched before the pending queue, so isLoading turns false as soon as the
            // list arrives; fetchPending never touches the loading flags.
            fetchTracks()
            fetchPending()
            // Daarna elke 30 s opnieuw ophalen zolang de app op de voorgrond is.
            pollZolangVoorgrond(voorgrond, 30_000L) {
                fetchTracks()
                fetchPending()
            }
        }
        // Bij een track-event de lijst meteen opnieuw ophalen, na een korte
        // vertraging.
        trackEvents?.let { events ->
            viewModelScope.launch {
                // collect takes one event at a time, so the delay and both fetches finish before
                // the next event is handled.
                events.events().collect {
                    delay(400)
                    fetchTracks()
                    fetchPending()
                }
            }
        }
        // Tag-catalogus uit de cache doorzetten naar de UI-state.
        viewModelScope.launch {
            // Runs for the ViewModel's lifetime and copies every catalog emission into tagCatalog.
            tagCatalogCache.tags.collect { tags ->
                _uiState.update { it.copy(tagCatalog = tags) }
            }
        }
        // Tag-catalogus op de achtergrond verversen als die verouderd is.
        viewModelScope.launch { tagCatalogCache.ensureFresh() }
    }

    /**
     * Unlike refresh, this clears error and sets isLoading; both flags are cleared again only by
     * fetchTracks.
     */
    fun load() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            fetchTracks()
            fetchPending()
        }
    }

    /**
     * Keeps the current list and error visible while isRefreshing is true.
     */
    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetchTracks()
            fetchPending()
        }
    }

    /**
     * Stats are requested only when the queue is non-empty; an empty queue, or a failed stats
     * call, leaves pendingEtaDays null. A failed queue call keeps the previous pendingTracks and
     * pendingEtaDays.
     */
    private suspend fun fetchPending() {
        when (val result = trackRepository.getPending()) {
            is ApiResult.Success -> {
                val eta = result.value.takeIf { it.isNotEmpty() }?.let {
                    (statsRepository.getStats() as? ApiResult.Success<StatsDto>)?.value?.pendingEtaDays
                }
                _uiState.update { it.copy(pendingTracks = result.value, pendingEtaDays = eta) }
            }
            is ApiResult.Failure -> Unit  // wachtrij is optioneel — faal stil
        }
    }

    /**
     * On failure the previously loaded tracks are kept and only error changes, with a fallback
     * text when the result has no detail.
     */
    private suspend fun fetchTracks() {
        when (val result = trackRepository.getTracks()) {
            is ApiResult.Success ->
                _uiState.value = _uiState.value.copy(
                    tracks = result.value,
                    isLoading = false,
                    isRefreshing = false,
                    error = null,
                )
            is ApiResult.Failure ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isRefreshing = false,
                    error = result.detail ?: "Kon tracklijst niet laden",
                )
        }
    }

    fun onSearchChange(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
    }

    fun onSortChange(sort: TrackSort) {
        _uiState.update { it.copy(sort = sort) }
    }

    fun onTagFilterChange(tag: String?) {
        _uiState.update { it.copy(tagFilter = tag) }
    }

    fun onToggleUnheardOnly() {
        _uiState.update { it.copy(unheardOnly = !it.unheardOnly) }
    }

    /**
     * Voegt een track toe via de YouTube-URL.
     * [AddTrackResult.Added] komt direct in de lijst; bij
     * [AddTrackResult.Queued] volgt een melding.
     */
    fun onAddTrack(youtubeUrl: String, isLanFragment: Boolean) {
        // Added puts the new track at the end of tracks without a refetch; visibleTracks still
        // sorts it into place. A blank Queued message falls back to a default text.
        viewModelScope.launch {
            when (val result = trackRepository.addTrackByUrl(youtubeUrl, isLanFragment)) {
                is ApiResult.Success -> when (val outcome = result.value) {
                    is AddTrackResult.Added -> {
                        _uiState.update { it.copy(tracks = it.tracks + outcome.track) }
                        badgeNotifier.checkForNewBadges()
                    }
                    is AddTrackResult.Queued -> _events.trySend(
                        TrackListEvent.Info(outcome.message.ifBlank { "Toegevoegd, wordt zo verwerkt" }),
                    )
                }
                is ApiResult.Failure ->
                    _events.trySend(TrackListEvent.Error(result.detail ?: "Kon track niet toevoegen"))
            }
        }
    }

    /** Zoekt op YouTube via [YoutubeSearchPolicy]. */
    suspend fun searchYoutube(query: String): ApiResult<YoutubeSearchOutcome> =
        youtubeSearchPolicy.search(query)

    fun onDelete(trackId: Int) {
        viewModelScope.launch {
            // Deleted removes every track with that id locally; Queued leaves the track in the
            // list until a later fetch no longer returns it.
            when (val result = trackRepository.deleteTrack(trackId)) {
                is ApiResult.Success -> when (result.value) {
                    is DeleteTrackResult.Deleted -> {
                        _uiState.value = _uiState.value.copy(
                            tracks = _uiState.value.tracks.filter { it.id != trackId },
                        )
                        badgeNotifier.checkForNewBadges()
                    }
                    is DeleteTrackResult.Queued -> _events.trySend(
                        TrackListEvent.Info(result.value.message.ifBlank { "Verwijderen wordt zo verwerkt" }),
                    )
                }
                is ApiResult.Failure ->
                    _events.trySend(TrackListEvent.Error(result.detail ?: "Kon track niet verwijderen"))
            }
        }
    }

    fun onToggleReaction(trackId: Int, emoji: String) {
        viewModelScope.launch {
            when (val result = trackRepository.toggleReaction(trackId, emoji)) {
                is ApiResult.Success -> {
                    // The server returns the updated track, which replaces the local copy by id.
                    replaceTrack(result.value)
                    badgeNotifier.checkForNewBadges()
                }
                is ApiResult.Failure ->
                    _events.trySend(TrackListEvent.Error(result.detail ?: "Kon reactie niet plaatsen"))
            }
        }
    }

    fun onToggleVote(trackId: Int, currentlyVoted: Boolean) {
        viewModelScope.launch {
            // The caller's currentlyVoted decides between unvote and vote; both return the updated
            // track.
            val result = if (currentlyVoted) {
                trackRepository.unvote(trackId)
            } else {
                trackRepository.vote(trackId)
            }
            when (result) {
                is ApiResult.Success -> {
                    replaceTrack(result.value)
                    badgeNotifier.checkForNewBadges()
                }
                is ApiResult.Failure ->
                    _events.trySend(TrackListEvent.Error(result.detail ?: "Kon stem niet verwerken"))
            }
        }
    }

    fun onAddTag(trackId: Int, tag: String) {
        // Blank tags are dropped without sending any event.
        if (tag.isBlank()) return
        viewModelScope.launch {
            when (val result = trackRepository.addTag(trackId, tag)) {
                is ApiResult.Success -> {
                    replaceTrack(result.value)
                    // Tag counts in the catalog change with each added tag, so the cached catalog
                    // is refreshed.
                    tagCatalogCache.markStaleAndRefresh()  // tag-catalogus opnieuw ophalen
                }
                is ApiResult.Failure ->
                    _events.trySend(TrackListEvent.Error(result.detail ?: "Kon tag niet toevoegen"))
            }
        }
    }

    fun onCancelPending(pendingId: Int) {
        viewModelScope.launch {
            // Success drops the item from pendingTracks only; pendingEtaDays keeps its old value
            // until the next fetchPending.
            when (val result = trackRepository.cancelPending(pendingId)) {
                is ApiResult.Success -> _uiState.update { state ->
                    state.copy(pendingTracks = state.pendingTracks.filter { it.id != pendingId })
                }
                is ApiResult.Failure ->
                    _events.trySend(TrackListEvent.Error(result.detail ?: "Kon wachtrij-item niet annuleren"))
            }
        }
    }

    fun onCorrectName(trackId: Int, title: String, artist: String?) {
        // Titles rejected by TrackNameRules return without a request or an event.
        if (!TrackNameRules.canSubmitTitle(title)) return
        viewModelScope.launch {
            when (val result = trackRepository.renameTrack(trackId, title, artist)) {
                is ApiResult.Success -> replaceTrack(result.value)
                is ApiResult.Failure ->
                    _events.trySend(TrackListEvent.Error(result.detail ?: "Kon naam niet aanpassen"))
            }
        }
    }

    fun onResetTrackNameToRaw(trackId: Int) {
        viewModelScope.launch {
            // resetToRaw = true sends no title or artist.
            when (
                val result = trackRepository.renameTrack(
                    trackId,
                    resetToRaw = true,
                )
            ) {
                is ApiResult.Success -> replaceTrack(result.value)
                is ApiResult.Failure ->
                    _events.trySend(
                        TrackListEvent.Error(result.detail ?: "Kon niet terugzetten naar de oorspronkelijke titel"),
                    )
            }
        }
    }

    fun onRemoveTag(trackId: Int, tag: String) {
        viewModelScope.launch {
            when (val result = trackRepository.removeTag(trackId, tag)) {
                is ApiResult.Success -> {
                    replaceTrack(result.value)
                    tagCatalogCache.markStaleAndRefresh()  // zelfde reden als onAddTag
                }
                is ApiResult.Failure ->
                    _events.trySend(TrackListEvent.Error(result.detail ?: "Kon tag niet verwijderen"))
            }
        }
    }

    fun onSurpriseMe() {
        // Picks from visibleTracks, so the current search, tag and unheard filters limit the
        // choice; with nothing visible it does nothing.
        val visible = _uiState.value.visibleTracks
        if (visible.isEmpty()) return
        val pick = visible.random()
        // Stays set until the UI calls onHighlightConsumed.
        _uiState.update { it.copy(highlightedTrackId = pick.id) }
    }

    /**
     * Clearing the id lets the same track be highlighted again later.
     */
    fun onHighlightConsumed() {
        _uiState.update { it.copy(highlightedTrackId = null) }
    }

    /**
     * Markeert het nummer in de lijst via [TrackListUiState.highlightTrackId],
     * net als "verras mij". Wist de zoekopdracht en de filters zodat het
     * nummer zichtbaar is. Staat het nummer niet in de lijst, dan volgt een
     * melding.
     */
    fun highlightTrack(trackId: Int) {
        // Example: if loading failed and tracks is empty, error is non-null, so the wait never
        // succeeds and after 10 s the call returns without highlighting or sending a message.
        viewModelScope.launch {
            // Wacht tot de state iets over de inhoud van de lijst kan zeggen;
            // de timeout voorkomt dat dit eindeloos blijft wachten.
            val statusDetail = withTimeoutOrNull(10_000) {
                // first returns at once when the current state already satisfies the predicate.
                uiState.first { state -> state.kanUitspraakDoenOverInhoud() }
            } ?: return@launch
            // Checks all loaded tracks, not visibleTracks; the filters are reset below so that a
            // track hidden by them becomes visible.
            if (statusDetail.tracks.any { it.id == trackId }) {
                _uiState.update {
                    it.copy(
                        searchQuery = "",
                        tagFilter = null,
                        unheardOnly = false,
                        highlightedTrackId = trackId,
                    )
                }
            } else {
                _events.trySend(TrackListEvent.Info("Dit nummer staat niet meer in de lijst."))
            }
        }
    }

    /**
     * A track whose id is not in the list is ignored, so a reply for a track removed in the
     * meantime adds nothing.
     */
    private fun replaceTrack(updated: TrackDto) {
        _uiState.update { state ->
            state.copy(tracks = state.tracks.map { if (it.id == updated.id) updated else it })
        }
    }
}
