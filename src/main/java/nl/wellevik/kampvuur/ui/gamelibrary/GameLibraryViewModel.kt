/*
 * Keeps the game library screen state in a StateFlow and sends one-off error messages through a
 * buffered channel exposed as a flow. On creation it loads once, then passes the foreground flow
 * to pollZolangVoorgrond with a silent reload every 30 000 ms. Create, delete and ownership calls
 * go to the repository. On success they patch the cached games list in place instead of reloading.
 * On failure they emit an Error event and leave the state unchanged.
 */
package nl.wellevik.kampvuur.ui.gamelibrary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.gamelibrary.GameLibraryRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.GameLibraryDto

private const val POLL_INTERVAL_MS = 30_000L

class GameLibraryViewModel(
    private val gamesRepository: GameLibraryRepository,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    private val _uiState = MutableStateFlow(GameLibraryUiState())
    val uiState: StateFlow<GameLibraryUiState> = _uiState.asStateFlow()

    /**
     * trySend on this buffered channel does not suspend; if the buffer is full, the event is
     * dropped. receiveAsFlow hands each event to only one collector.
     */
    private val _events = Channel<GameLibraryEvent>(Channel.BUFFERED)
    val events: Flow<GameLibraryEvent> = _events.receiveAsFlow()

    init {
        viewModelScope.launch {
            // load() launches its own coroutine and returns at once, so polling starts without
            // waiting for the first load to finish.
            load()
            // Elke 30 sec stil verversen zolang de app op de voorgrond is.
            pollZolangVoorgrond(voorgrond, 30_000L) { load(silent = true) }
        }
    }

    /**
     * Laadt de spellen en daarna de platforms opnieuw. Bij `silent`: geen
     * laadindicator en geen foutmelding.
     */
    fun load(silent: Boolean = false) {
        viewModelScope.launch {
            // A silent reload leaves isLoading as it is, so a background refresh never shows the
            // spinner.
            if (!silent) _uiState.value = _uiState.value.copy(isLoading = true)
            // On a silent failure the previous games and error are kept. Only a visible load
            // clears the spinner and sets an error message.
            when (val result = gamesRepository.getGames()) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    games = result.value,
                    error = null,
                )
                is ApiResult.Failure -> if (!silent) _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = result.detail ?: "Kon spellenlijst niet laden",
                )
            }
            // Platforms are fetched after the games, in the same coroutine. If this request fails,
            // the previous platform list stays and the games result is unaffected.
            when (val platforms = gamesRepository.getPlatforms()) {
                is ApiResult.Success ->
                    _uiState.value = _uiState.value.copy(platforms = platforms.value.platforms)
                is ApiResult.Failure -> Unit
            }
        }
    }

    fun onCreate(
        name: String,
        infoUrl: String?,
        minPlayers: Int?,
        maxPlayers: Int?,
        notes: String?,
    ) {
        // A blank name is rejected before any request. The name is trimmed, and blank optional
        // texts are sent as null.
        if (name.isBlank()) return
        viewModelScope.launch {
            when (val result = gamesRepository.create(
                name = name.trim(),
                infoUrl = infoUrl?.takeIf { it.isNotBlank() },
                minPlayers = minPlayers,
                maxPlayers = maxPlayers,
                notes = notes?.takeIf { it.isNotBlank() },
            )) {
                is ApiResult.Success -> {
                    // The new game is appended and the list is re-sorted by name. For example,
                    // Azul, Catan plus Brass becomes Azul, Brass, Catan.
                    _uiState.value = _uiState.value.copy(
                        games = (_uiState.value.games + result.value).sortedBy { it.name },
                    )
                }
                is ApiResult.Failure ->
                    _events.trySend(GameLibraryEvent.Error(result.detail ?: "Kon spel niet toevoegen"))
            }
        }
    }

    fun onDelete(id: Int) {
        viewModelScope.launch {
            // On success every entry with this id is removed locally. Any failure shows the same
            // "only the adder may delete" message, whatever the cause.
            when (val result = gamesRepository.delete(id)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    games = _uiState.value.games.filterNot { it.id == id },
                )
                is ApiResult.Failure -> _events.trySend(
                    GameLibraryEvent.Error("Kon spel niet verwijderen — alleen de toevoeger mag dit")
                )
            }
        }
    }

    fun onAddOwnership(gameId: Int, platform: String) {
        // A blank platform is ignored and the platform is trimmed. Removal below passes the
        // platform unchanged.
        if (platform.isBlank()) return
        viewModelScope.launch {
            when (val result = gamesRepository.addOwnership(gameId, platform.trim())) {
                is ApiResult.Success -> replaceGame(result.value)
                is ApiResult.Failure -> _events.trySend(GameLibraryEvent.Error("Kon platform niet toevoegen"))
            }
        }
    }

    fun onRemoveOwnership(gameId: Int, platform: String) {
        viewModelScope.launch {
            when (val result = gamesRepository.removeOwnership(gameId, platform)) {
                is ApiResult.Success -> replaceGame(result.value)
                is ApiResult.Failure -> _events.trySend(GameLibraryEvent.Error("Kon platform niet verwijderen"))
            }
        }
    }

    /**
     * Vervang de bijgewerkte game op zijn plek (i.p.v. de hele lijst opnieuw halen).
     */
    private fun replaceGame(updated: GameLibraryDto) {
        // The entry with a matching id is swapped for the server's copy. If no game has that id,
        // the list stays the same and nothing is added.
        _uiState.value = _uiState.value.copy(
            games = _uiState.value.games.map { if (it.id == updated.id) updated else it },
        )
    }
}
