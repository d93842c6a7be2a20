/*
 * Builds the games screen state from per-game stats, open sessions, per-game highscores and a
 * daily quiz ranking for one period, all merged into a single GamesUiState. Every emission of the
 * stored period triggers a full reload, and pollZolangVoorgrond, driven by the voorgrond flow,
 * triggers silent reloads of the current period every 30 seconds. One-off navigation and error
 * messages go out through a buffered channel instead of the state. The solo and group actions set
 * isStartingSession around their requests, and later calls return early while it is true.
 */
package nl.wellevik.kampvuur.ui.games

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.dagquiz.DagquizApi
import nl.wellevik.kampvuur.data.games.GamesPreferencesRepository
import nl.wellevik.kampvuur.data.games.GamesRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.formatRelativeTime
import nl.wellevik.kampvuur.network.dto.GameHighscoreDto

class GamesViewModel(
    private val gamesRepository: GamesRepository,
    private val dagquizApi: DagquizApi,
    private val preferencesRepository: GamesPreferencesRepository,
    private val currentMemberId: Int,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    private val _uiState = MutableStateFlow(GamesUiState())
    val uiState: StateFlow<GamesUiState> = _uiState.asStateFlow()

    /**
     * receiveAsFlow hands each event to a single collector, and events sent while none is
     * collecting wait in the buffer.
     */
    private val _events = Channel<GamesEvent>(Channel.BUFFERED)
    val events: Flow<GamesEvent> = _events.receiveAsFlow()

    private companion object {
        const val POLL_MS = 30_000L
    }

    init {
        viewModelScope.launch {
            // onSelectPeriod only writes the preference, so this collector is the path by which a
            // new period reaches the screen.
            preferencesRepository.period.collect { period -> load(period) }
        }
        viewModelScope.launch {
            // Reads uiState.value.period on each tick, so polling follows the latest loaded
            // period.
            pollZolangVoorgrond(voorgrond, POLL_MS) { load(uiState.value.period, silent = true) }
        }
    }

    /**
     * A failed stats call aborts the load, while failed open-session or highscore calls degrade to
     * empty lists. Highscores are fetched one game at a time, in stats order.
     */
    private suspend fun load(period: String, silent: Boolean = false) {
        if (!silent) _uiState.value = _uiState.value.copy(
            isLoading = true,
            error = null,
            period = period,
            currentMemberId = currentMemberId,
        )
        val stats = when (val r = gamesRepository.getStats(period)) {
            is ApiResult.Success -> r.value
            is ApiResult.Failure -> {
                // A silent load that fails leaves the state untouched, so the last good data stays
                // on screen with no error shown.
                if (!silent) _uiState.value = _uiState.value.copy(isLoading = false, error = r.detail ?: "Kon games niet laden")
                return
            }
        }
        // Sorting by id makes the first entry the lowest-id open session, whose game type becomes
        // the primary lobby.
        val openSessions = when (val r = gamesRepository.getOpenSessions()) {
            is ApiResult.Success -> r.value.sortedBy { it.id }
            is ApiResult.Failure -> emptyList()
        }
        val topOpenType = openSessions.firstOrNull()?.gameType

        val gameCards = stats.map { dto ->
            val scores = when (val r = gamesRepository.getHighscores(dto.gameType, period)) {
                is ApiResult.Success -> r.value
                is ApiResult.Failure -> emptyList()
            }
            GameCardData(
                gameType = dto.gameType,
                displayName = gameDisplayName(dto.gameType),
                emoji = gameEmoji(dto.gameType),
                sessionsPlayed = dto.sessionsPlayed,
                top3 = scores.take(3),
                myPosition = scores.myPosition(currentMemberId),
            )
        }

        // The daily quiz card comes last, and only when its ranking loaded.
        val cards = gameCards + listOfNotNull(dagquizCard(period))

        val spelenRows = stats.map { dto ->
            val open = openSessions.firstOrNull { it.gameType == dto.gameType }
            // An open lobby takes priority over play history, so 4 waiting members gives "4
            // wachten in de lobby" even if the game was played before.
            val subtitle = when {
                open != null -> "${open.members.size} wachten in de lobby"
                dto.lastPlayedAt != null -> "laatst gespeeld ${formatRelativeTime(dto.lastPlayedAt)}"
                else -> "nog niet gespeeld"
            }
            // At most one row per game type is primary, because only the row matching topOpenType
            // qualifies.
            SpelenRow(
                gameType = dto.gameType,
                displayName = gameDisplayName(dto.gameType),
                emoji = gameEmoji(dto.gameType),
                contextLine = subtitle,
                lobbySession = open,
                isPrimaryLobby = open != null && dto.gameType == topOpenType,
            )
        }

        // Silent loads never set period here; it keeps the value stamped by the last non-silent
        // load.
        _uiState.value = _uiState.value.copy(isLoading = false, cards = cards, spelenRows = spelenRows)
    }

    private suspend fun dagquizCard(period: String): GameCardData? {
        val klassement = when (val r = dagquizApi.getKlassement(dagquizPeriodeFor(period))) {
            is ApiResult.Success -> r.value
            is ApiResult.Failure -> return null
        }
        val scores = klassement.stand.map { it.toGameHighscore() }
        // Exactly one ranked player gives the singular label. Here sessionsPlayed holds the number
        // of ranked players, not sessions.
        val spelerLabel = if (klassement.stand.size == 1) "speler" else "spelers"
        return GameCardData(
            gameType = "dagquiz",
            displayName = gameDisplayName("dagquiz"),
            emoji = gameEmoji("dagquiz"),
            sessionsPlayed = klassement.stand.size,
            top3 = scores.take(3),
            myPosition = scores.myPosition(currentMemberId),
            unitLabel = spelerLabel,
        )
    }

    fun onSelectPeriod(period: String) {
        // Reselecting the current period does nothing, so no redundant reload is triggered.
        if (period == _uiState.value.period) return
        preferencesRepository.setPeriod(period)
    }

    fun onPlaySolo(gameType: String) {
        if (_uiState.value.isStartingSession) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isStartingSession = true)
            when (val r = gamesRepository.createSession(gameType, "solo")) {
                is ApiResult.Success -> {
                    val sid = r.value.id
                    // A solo session must also be started. SessionReady is sent only after start
                    // succeeds, carrying the id that start returns.
                    when (val r2 = gamesRepository.start(sid)) {
                        is ApiResult.Success -> _events.trySend(GamesEvent.SessionReady(r2.value.id))
                        is ApiResult.Failure -> _events.trySend(GamesEvent.Error(r2.detail ?: "Kon spel niet starten"))
                    }
                }
                is ApiResult.Failure -> _events.trySend(GamesEvent.Error(r.detail ?: "Kon spel niet aanmaken"))
            }
            _uiState.value = _uiState.value.copy(isStartingSession = false)
        }
    }

    fun onCreateGroup(gameType: String) {
        if (_uiState.value.isStartingSession) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isStartingSession = true)
            // Group sessions are not started here, so the id points at a lobby others can join.
            when (val r = gamesRepository.createSession(gameType, "group")) {
                is ApiResult.Success -> _events.trySend(GamesEvent.SessionReady(r.value.id))
                is ApiResult.Failure -> _events.trySend(GamesEvent.Error(r.detail ?: "Kon spel niet aanmaken"))
            }
            _uiState.value = _uiState.value.copy(isStartingSession = false)
        }
    }

    /**
     * Joining has no isStartingSession guard, so it can run alongside a create.
     */
    fun onJoinLobby(sessionId: Int) {
        viewModelScope.launch {
            when (val r = gamesRepository.join(sessionId)) {
                is ApiResult.Success -> _events.trySend(GamesEvent.SessionReady(r.value.id))
                is ApiResult.Failure -> _events.trySend(GamesEvent.Error(r.detail ?: "Kon niet meedoen"))
            }
        }
    }

    fun retry() {
        viewModelScope.launch { load(_uiState.value.period) }
    }
}

/**
 * Unknown types fall back to a capitalised first letter, so "bingo" becomes "Bingo".
 */
fun gameDisplayName(gameType: String): String = when (gameType) {
    "songpop" -> "Songpop"
    "hitster" -> "Hitster"
    "dagquiz" -> "Dagquiz"
    else -> gameType.replaceFirstChar { it.uppercase() }
}

fun gameEmoji(gameType: String): String = when (gameType) {
    "songpop" -> "🎵"
    "hitster" -> "🎯"
    "dagquiz" -> "🧠"
    else -> "🎮"
}

/**
 * "all" maps to "altijd", and every other period maps to "maand".
 */
fun dagquizPeriodeFor(sharedGamePeriod: String): String = if (sharedGamePeriod == "all") "altijd" else "maand"

/**
 * The rank is the list index plus one, so the list must already be in ranking order. Index 0 gives
 * InTopThree(1), index 4 gives OutsideTopThree(5, that entry's bestScore), and a missing member
 * gives NeverPlayed.
 */
fun List<GameHighscoreDto>.myPosition(currentMemberId: Int): MyPosition {
    val idx = indexOfFirst { it.memberId == currentMemberId }
    return when {
        idx == -1 -> MyPosition.NeverPlayed
        idx < 3 -> MyPosition.InTopThree(idx + 1)
        else -> MyPosition.OutsideTopThree(idx + 1, this[idx].bestScore)
    }
}
