/*
 * Drives the statistics screen by keeping one StatsUiState in a StateFlow and replacing it with
 * copy() after each StatsRepository call. Overall stats load on creation and are then refreshed
 * silently through pollZolangVoorgrond. The five sections load lazily, the first time they are
 * opened while their data is still null. Messages after a manual upload go through a buffered
 * channel exposed as events. All work runs in viewModelScope, so pending requests are cancelled
 * when the view model is cleared.
 */
package nl.wellevik.kampvuur.ui.stats

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.stats.StatsRepository
import nl.wellevik.kampvuur.data.util.ApiResult

private const val POLL_INTERVAL_MS = 60_000L

class StatsViewModel(
    private val statsRepository: StatsRepository,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    /**
     * Every update reads the current value and writes a copy, so fields not named in copy() keep
     * their previous values.
     */
    private val _uiState = MutableStateFlow(StatsUiState())
    val uiState: StateFlow<StatsUiState> = _uiState.asStateFlow()

    /**
     * Read through receiveAsFlow, so each message reaches only one collector; trySend does not
     * suspend and returns a failure instead of waiting if the buffer is full.
     */
    private val _events = Channel<String>(Channel.BUFFERED)
    val events: Flow<String> = _events.receiveAsFlow()

    init {
        // loadOverall only launches its own coroutine and returns, so the first load and the
        // polling set-up start without waiting for each other.
        viewModelScope.launch {
            // Eerste keer laden
            loadOverall()

            // Stille auto-refresh om de 60 s zolang de app op de voorgrond is
            pollZolangVoorgrond(voorgrond, intervalMs = 60_000L) {
                // Silent mode keeps the last visible result on screen when a background round
                // fails.
                loadOverall(silent = true)
            }
        }
    }

    /** Klapt het maandoverzicht open/dicht; laadt als nodig. */
    fun onToggleMonthly() {
        // The flag is read before it is flipped, so only a change from closed to open with no data
        // yet starts a load: with monthly null, the first tap opens and loads, and the second tap
        // closes without a request.
        val openNu = _uiState.value.monthlyExpanded
        _uiState.value = _uiState.value.copy(monthlyExpanded = !openNu)
        if (!openNu && _uiState.value.monthly == null) {
            loadMonthly(year = null, month = null)
        }
    }

    /** Haalt de maandstatistieken op voor [year]/[month]. */
    fun loadMonthly(year: Int?, month: Int?) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoadingMonthly = true)
            // On failure monthly stays null, so closing and reopening the section tries again.
            when (val res = statsRepository.getMonthly(year, month)) {
                is ApiResult.Success ->
                    _uiState.value = _uiState.value.copy(
                        monthly = res.value,
                        isLoadingMonthly = false,
                    )
                is ApiResult.Failure ->
                    _uiState.value = _uiState.value.copy(
                        isLoadingMonthly = false,
                        monthlyError = res.detail ?: "Kon maandoverzicht niet laden",
                    )
            }
        }
    }

    /** Klapt het jaaroverzicht open/dicht; laadt als nodig. */
    fun onToggleYearly() {
        val openNu = _uiState.value.yearlyExpanded
        _uiState.value = _uiState.value.copy(yearlyExpanded = !openNu)
        if (!openNu && _uiState.value.yearly == null) {
            loadYearly(year = null)
        }
    }

    /** Haalt de jaarstatistieken op voor [year]. */
    fun loadYearly(year: Int?) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoadingYearly = true)
            // A failed request leaves yearly null, so the next opening retries.
            when (val res = statsRepository.getYearly(year)) {
                is ApiResult.Success ->
                    _uiState.value = _uiState.value.copy(
                        yearly = res.value,
                        isLoadingYearly = false,
                    )
                is ApiResult.Failure ->
                    _uiState.value = _uiState.value.copy(
                        isLoadingYearly = false,
                        yearlyError = res.detail ?: "Kon jaaroverzicht niet laden",
                    )
            }
        }
    }

    /** Klapt “op deze dag” open/dicht — laden bij eerste keer. */
    fun onToggleOnThisDay() {
        val openNu = _uiState.value.onThisDayExpanded
        _uiState.value = _uiState.value.copy(onThisDayExpanded = !openNu)
        if (!openNu && _uiState.value.onThisDay == null) {
            viewModelScope.launch {
                _uiState.value = _uiState.value.copy(isLoadingOnThisDay = true)
                // Failure stores an empty list rather than null, so reopening does not fetch again
                // and no error is shown for this section.
                when (val res = statsRepository.getOnThisDay()) {
                    is ApiResult.Success ->
                        _uiState.value = _uiState.value.copy(
                            onThisDay = res.value,
                            isLoadingOnThisDay = false,
                        )
                    is ApiResult.Failure ->
                        _uiState.value = _uiState.value.copy(
                            onThisDay = emptyList(),
                            isLoadingOnThisDay = false,
                        )
                }
            }
        }
    }

    fun onToggleHistory() {
        val openNu = _uiState.value.historyExpanded
        _uiState.value = _uiState.value.copy(historyExpanded = !openNu)
        if (!openNu && _uiState.value.history == null) {
            viewModelScope.launch {
                _uiState.value = _uiState.value.copy(isLoadingHistory = true)
                // Same pattern as on this day: any failure becomes an empty list, which also stops
                // later toggles from reloading.
                when (val res = statsRepository.getHistory()) {
                    is ApiResult.Success ->
                        _uiState.value = _uiState.value.copy(
                            history = res.value,
                            isLoadingHistory = false,
                        )
                    is ApiResult.Failure ->
                        _uiState.value = _uiState.value.copy(
                            history = emptyList(),
                            isLoadingHistory = false,
                        )
                }
            }
        }
    }

    fun onToggleFailedDownloads() {
        val openNu = _uiState.value.failedDownloadsExpanded
        _uiState.value = _uiState.value.copy(failedDownloadsExpanded = !openNu)
        // Opening with a list already present, even an empty one from a failed request, shows it
        // without reloading.
        if (!openNu && _uiState.value.failedDownloads == null) {
            refreshFailedDownloads()
        }
    }

    /**
     * Shared by the first opening of the section and by a successful upload; it sets the loading
     * flag and replaces the list without checking whether the section is expanded.
     */
    private fun refreshFailedDownloads() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoadingFailedDownloads = true)
            when (val res = statsRepository.getFailedDownloads()) {
                is ApiResult.Success ->
                    _uiState.value = _uiState.value.copy(
                        failedDownloads = res.value,
                        isLoadingFailedDownloads = false,
                    )
                is ApiResult.Failure ->
                    _uiState.value = _uiState.value.copy(
                        failedDownloads = emptyList(),
                        isLoadingFailedDownloads = false,
                    )
            }
        }
    }

    /** Herstelt een mislukte download via handmatige upload. */
    fun onRetryFailedDownload(trackId: Int, uri: android.net.Uri) {
        // The outcome is reported through events; the UI state changes only when the upload
        // succeeds and the list is reloaded.
        viewModelScope.launch {
            when (val r = statsRepository.archiveUpload(trackId, uri)) {
                is ApiResult.Success -> {
                    _events.trySend("Track hersteld")
                    // Reloads the list from the repository after the restore so the section shows
                    // the current set of failed downloads.
                    refreshFailedDownloads()
                }
                is ApiResult.Failure -> _events.trySend(r.detail ?: "Upload mislukt")
            }
        }
    }

    /**
     * [silent] = achtergrond-refresh: laadt de data zonder de UI naar de
     * laadtoestand te wisselen of fouten te tonen.
     */
    fun loadOverall(silent: Boolean = false) {
        viewModelScope.launch {
            // A visible load also clears an earlier error; a silent one leaves both the loading
            // flag and any error as they were.
            if (!silent) _uiState.value = _uiState.value.copy(isLoadingOverall = true, overallError = null)
            // Success replaces overall in both modes and sets isLoadingOverall to false, so a
            // silent round that finishes first also ends the initial loading state.
            when (val res = statsRepository.getStats()) {
                is ApiResult.Success ->
                    _uiState.value = _uiState.value.copy(overall = res.value, isLoadingOverall = false)
                is ApiResult.Failure -> {
                    // Tijdens een stille refresh geen foutbanner bij een mislukte ronde.
                    if (!silent) {
                        _uiState.value = _uiState.value.copy(
                            isLoadingOverall = false,
                            overallError = res.detail ?: "Kon statistieken niet laden",
                        )
                    }
                }
            }
        }
    }
}
