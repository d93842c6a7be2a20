package nl.wellevik.kampvuur.ui.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.activity.ActivityRepository
import nl.wellevik.kampvuur.data.activity.ActivityUnreadController
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.util.ApiResult

/** Zoveel regels per keer. */
private const val PAGINA = 30

/** Een minuut tussen twee stille verversingen. */
private const val POLL_INTERVAL_MS = 60_000L

/**
 * De feed van "Wat er gebeurd is": laadt de nieuwste regels, markeert ze als gelezen (de teller
 * op Activiteit gaat dan naar nul), haalt oudere regels bij en zet de teller aan of uit.
 */
class ActivityViewModel(
    private val repository: ActivityRepository,
    private val unreadController: ActivityUnreadController,
    private val appForeground: StateFlow<Boolean>,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ActivityUiState())
    val uiState: StateFlow<ActivityUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            load()
            pollZolangVoorgrond(appForeground, POLL_INTERVAL_MS) { load(stil = true) }
        }
    }

    fun retry() {
        viewModelScope.launch { load() }
    }

    /** Oudere regels dan de laatste die er staat. */
    fun loadMore() {
        val laatste = _uiState.value.events.lastOrNull() ?: return
        viewModelScope.launch {
            when (val r = repository.getFeed(before = laatste.occurredAt, limit = PAGINA)) {
                is ApiResult.Success -> _uiState.update { s ->
                    s.copy(events = s.events + r.value.filter { e -> s.events.none { it.id == e.id } })
                }
                is ApiResult.Failure -> _uiState.update { it.copy(error = r.detail ?: "Kon oudere activiteit niet laden") }
            }
        }
    }

    fun toggleCounter() {
        val aan = !_uiState.value.counterEnabled
        viewModelScope.launch {
            when (val r = repository.toggleCounter(aan)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(counterEnabled = r.value.counterEnabled) }
                    unreadController.refreshNow()
                }
                is ApiResult.Failure -> _uiState.update { it.copy(error = r.detail ?: "Kon de teller niet aanpassen") }
            }
        }
    }

    /** [stil] = verversen op de achtergrond: geen laadstand, een fout laat de feed staan. */
    private suspend fun load(stil: Boolean = false) {
        if (!stil) _uiState.update { it.copy(isLoading = true, error = null) }
        when (val r = repository.getFeed(limit = PAGINA)) {
            is ApiResult.Success -> {
                _uiState.update { it.copy(isLoading = false, events = r.value, error = null) }
                // Wie de feed ziet, heeft hem gelezen.
                (repository.markRead() as? ApiResult.Success)?.let { gelezen ->
                    _uiState.update { it.copy(counterEnabled = gelezen.value.counterEnabled) }
                }
                unreadController.refreshNow()
            }
            is ApiResult.Failure ->
                if (!stil) _uiState.update { it.copy(isLoading = false, error = r.detail ?: "Kon activiteit niet laden") }
        }
    }
}
