/*
 * Holds the state of the scores screen. It keeps per-period game stats with each game's
 * highscores, and a separate dagquiz ranking with its own period, loading flag and error. The
 * stats period lives in the preferences repository: selecting a period only writes it there, and
 * the collector in init reloads it. The dagquiz period lives only in this state and is loaded by
 * loadDagquiz, which starts its own coroutine. While the foreground flow allows,
 * pollZolangVoorgrond reloads both silently, so shown data stays in place and failures stay
 * hidden.
 */
package nl.wellevik.kampvuur.ui.games

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.dagquiz.DagquizApi
import nl.wellevik.kampvuur.data.games.GamesPreferencesRepository
import nl.wellevik.kampvuur.data.games.GamesRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.util.ApiResult

class TopscoresViewModel(
    private val gamesRepository: GamesRepository,
    private val dagquizApi: DagquizApi,
    private val preferencesRepository: GamesPreferencesRepository,
    private val currentMemberId: Int,
    initialGameType: String,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    /**
     * initialGameType only sets selectedGameType. The period fields start from the
     * TopscoresUiState defaults until load or onSelectDagquizPeriode replaces them.
     */
    private val _uiState = MutableStateFlow(TopscoresUiState(selectedGameType = initialGameType))
    val uiState: StateFlow<TopscoresUiState> = _uiState.asStateFlow()

    init {
        // De periode komt uit de voorkeuren; elke wijziging laadt de scores opnieuw.
        viewModelScope.launch {
            preferencesRepository.period.collect { load(it) }
        }
        // The dagquiz period is not kept in preferences, so the first ranking uses the default
        // dagquizPeriode from the initial state.
        loadDagquiz(_uiState.value.dagquizPeriode)
        // Klassementen stil verversen zolang de app op de voorgrond is.
        viewModelScope.launch {
            pollZolangVoorgrond(voorgrond, POLL_INTERVAL_MS) {
                load(_uiState.value.period, silent = true)
                loadDagquiz(_uiState.value.dagquizPeriode, silent = true)
            }
        }
    }

    fun onSelectPeriod(period: String) {
        // An unchanged period is not written back. The state's period changes only when the
        // collector passes the new value to load.
        if (period == _uiState.value.period) return
        preferencesRepository.setPeriod(period)
    }

    fun onSelectDagquizPeriode(periode: String) {
        if (periode == _uiState.value.dagquizPeriode) return
        _uiState.value = _uiState.value.copy(dagquizPeriode = periode)
        loadDagquiz(periode)
    }

    fun onSelectGame(gameType: String) {
        _uiState.value = _uiState.value.copy(selectedGameType = gameType)
    }

    fun retryDagquiz() = loadDagquiz(_uiState.value.dagquizPeriode)

    fun retry() {
        // load is suspend and needs a coroutine here, while loadDagquiz launches its own, so the
        // two requests run side by side.
        viewModelScope.launch { load(_uiState.value.period) }
        loadDagquiz(_uiState.value.dagquizPeriode)
    }

    private suspend fun load(period: String, silent: Boolean = false) {
        if (!silent) {
            _uiState.value = _uiState.value.copy(
                isLoading = true, error = null,
                period = period, currentMemberId = currentMemberId,
            )
        }
        // On a silent failure the earlier games and highscores stay as they are, with no error
        // shown.
        when (val stats = gamesRepository.getStats(period)) {
            is ApiResult.Failure -> {
                if (!silent) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = stats.detail ?: "Kon scores niet laden",
                    )
                }
            }
            is ApiResult.Success -> {
                val games = stats.value
                // Highscores are requested one game after another. If one request fails, that game
                // gets an empty list instead of failing the whole load.
                val highscores = games.associate { game ->
                    game.gameType to
                        (gamesRepository.getHighscores(game.gameType, period) as? ApiResult.Success)
                            ?.value.orEmpty()
                }
                // De dagquiz-tegel wordt altijd getoond; loadDagquiz verzorgt het klassement.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    games = games + DAGQUIZ_STATS_ENTRY,
                    highscoresByGameType = highscores,
                )
            }
        }
    }

    private fun loadDagquiz(periode: String, silent: Boolean = false) {
        if (!silent) _uiState.value = _uiState.value.copy(dagquizLoading = true, dagquizError = null)
        viewModelScope.launch {
            // A success clears dagquizLoading even during a silent refresh. A silent failure
            // leaves the earlier ranking and the loading flag untouched.
            when (val result = dagquizApi.getKlassement(periode)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    dagquizKlassement = result.value,
                    dagquizLoading = false,
                )
                // Bij stille verversing blijft een fout onzichtbaar.
                is ApiResult.Failure -> if (!silent) {
                    _uiState.value = _uiState.value.copy(
                        dagquizLoading = false,
                        dagquizError = result.detail ?: "Kon het dagquiz-klassement niet laden",
                    )
                }
            }
        }
    }
}
