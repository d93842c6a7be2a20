package nl.wellevik.kampvuur.ui.rooms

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
import nl.wellevik.kampvuur.data.rooms.RoomsRepository
import nl.wellevik.kampvuur.data.util.ApiResult

// Interval waarmee de kamerlijst ververst wordt zolang de app op de voorgrond is.
private const val POLL_INTERVAL_MS = 15_000L

/**
 * Beheert de lijst van kamers voor het Rooms-scherm.
 * Laadt via REST [RoomsRepository.getRooms] en ververst elke 15s.
 */
class RoomsListViewModel(
    private val roomsRepository: RoomsRepository,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    private val _uiState = MutableStateFlow(RoomsListUiState())
    val uiState: StateFlow<RoomsListUiState> = _uiState.asStateFlow()

    /**
     * The buffer lets events sent while nobody collects wait in the channel. When the buffer is
     * full, trySend fails and that event is lost.
     */
    private val _events = Channel<RoomsListEvent>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to only one collector, so every event is consumed once.
     */
    val events: Flow<RoomsListEvent> = _events.receiveAsFlow()

    init {
        // Eerst direct laden, daarna stil verversen zolang de app op de voorgrond is.
        viewModelScope.launch {
            // load starts its own coroutine and returns at once, so polling begins without waiting
            // for this first fetch to finish.
            load(silent = false)
            pollZolangVoorgrond(voorgrond, POLL_INTERVAL_MS) { load(silent = true) }
        }
    }

    /**
     * Haalt de kamerlijst op. Niet-stil met een laadvlag; stil zonder laadvlag zodat
     * de lijst niet flitst bij een poll. Foutmeldingen worden alleen bij een niet-stille
     * load getoond.
     */
    fun load(silent: Boolean = false) {
        viewModelScope.launch {
            if (!silent) _uiState.value = _uiState.value.copy(isLoading = true)
            // Loads can overlap, for example a poll during a manual reload. Whichever finishes
            // last sets the final rooms.
            when (val result = roomsRepository.getRooms()) {
                is ApiResult.Success -> _uiState.value =
                    _uiState.value.copy(isLoading = false, rooms = result.value, error = null)
                is ApiResult.Failure ->
                    if (!silent) {
                        // A failed silent poll changes nothing, so the last good list stays
                        // visible and no error appears.
                        _uiState.value =
                            _uiState.value.copy(
                                isLoading = false,
                                error = result.detail ?: "Kon luisterkamers niet laden",
                            )
                    }
            }
        }
    }

    /** Maakt een nieuwe kamer aan en meldt de id, of een foutmelding als dat mislukt. */
    fun onCreateRoom() {
        viewModelScope.launch {
            // The new room id is sent as a one-off event and is not added to rooms. The list shows
            // the room after the next load.
            when (val result = roomsRepository.createRoom()) {
                is ApiResult.Success ->
                    _events.trySend(RoomsListEvent.Created(result.value.id))
                is ApiResult.Failure ->
                    _events.trySend(RoomsListEvent.Error(result.detail ?: "Kon kamer niet aanmaken"))
            }
        }
    }
}
