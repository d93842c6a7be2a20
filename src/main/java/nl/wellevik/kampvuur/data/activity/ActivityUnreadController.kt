package nl.wellevik.kampvuur.data.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.util.ApiResult

/** 60 s. */
private const val POLL_INTERVAL_MS = 60_000L

/**
 * Houdt de teller op Activiteit actueel door de ongelezen-status periodiek te verversen zolang de
 * app op de voorgrond is, en stelt die beschikbaar via [unreadCount]. Staat de teller uit
 * ("Teller op Activiteit"), dan is [unreadCount] 0.
 */
class ActivityUnreadController(
    private val repository: ActivityRepository,
    private val appScope: CoroutineScope,
) {
    private var pollingJob: Job? = null

    private val _unreadCount = MutableStateFlow(0)
    val unreadCount: StateFlow<Int> = _unreadCount.asStateFlow()

    /**
     * Start het periodieke verversen zolang [voorgrond] `true` is. Idempotent:
     * een tweede aanroep terwijl het polling-job nog draait doet niets.
     */
    fun start(voorgrond: StateFlow<Boolean>) {
        if (pollingJob != null) return
        pollingJob = appScope.launch {
            // Onmiddellijk laden — niet wachten op het eerste interval.
            refreshNow()
            pollZolangVoorgrond(voorgrond, POLL_INTERVAL_MS) { refreshNow() }
        }
    }

    /** Stopt het verversen; na uitloggen staat de teller op 0. */
    fun stop() {
        pollingJob?.cancel()
        pollingJob = null
        _unreadCount.value = 0
    }

    /** Eén snapshot ophalen. Bij een fout blijft de vorige waarde staan. */
    suspend fun refreshNow() {
        when (val result = repository.getUnread()) {
            is ApiResult.Success -> _unreadCount.value =
                if (result.value.counterEnabled) result.value.unreadCount else 0
            is ApiResult.Failure -> {}
        }
    }
}
