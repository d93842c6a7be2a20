package nl.wellevik.kampvuur.data.wensen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.WensNieuwsOut

/** 30 s. */
private const val POLL_INTERVAL_MS = 30_000L

/**
 * Houdt het wensen-nieuws actueel door het periodiek te verversen zolang de
 * app op de voorgrond is, en stelt het beschikbaar via [nieuws].
 */
class WensenNieuwsController(
    private val wensenRepository: WensenRepository,
    private val appScope: CoroutineScope,
) {
    private var pollingJob: Job? = null

    private val _nieuws = MutableStateFlow<WensNieuwsOut?>(null)
    val nieuws: StateFlow<WensNieuwsOut?> = _nieuws.asStateFlow()

    /**
     * Start het periodieke verversen zolang [voorgrond] `true` is. Idempotent:
     * een tweede aanroep terwijl het polling-job nog draait doet niets.
     */
    fun start(voorgrond: StateFlow<Boolean>) {
        // This guard only works because stop() clears pollingJob, which lets start() run again
        // after a stop.
        if (pollingJob != null) return
        pollingJob = appScope.launch {
            // Onmiddellijk laden — niet wachten op het eerste interval.
            refreshNow()
            pollZolangVoorgrond(voorgrond, POLL_INTERVAL_MS) { refreshNow() }
        }
    }

    fun stop() {
        pollingJob?.cancel()
        pollingJob = null
        // After stop, observers see null rather than the last snapshot.
        _nieuws.value = null
    }

    /** Eén snapshot ophalen. Bij een fout blijft de vorige waarde staan. */
    suspend fun refreshNow() {
        when (val result = wensenRepository.getNieuws()) {
            is ApiResult.Success -> _nieuws.value = result.value
            is ApiResult.Failure -> {}
        }
    }

    /**
     * Markeert het nieuws als gezien door [nieuws] te vervangen door een
     * [WensNieuwsOut] met standaardwaarden.
     */
    fun notifyVisited() {
        // A default instance, not null, so observers can tell "seen" from "not loaded". The next
        // successful refresh overwrites it.
        _nieuws.value = WensNieuwsOut()
    }
}
