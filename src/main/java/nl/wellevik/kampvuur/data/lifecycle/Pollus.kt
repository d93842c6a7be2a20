package nl.wellevik.kampvuur.data.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Start/stop-wrapper om een poll-lus (bijv. [pollZolangVoorgrond]): draait
 * [lus] in [scope] en annuleert de job via [stop]. [start] doet niets zolang
 * de lus al loopt.
 */
class Pollus(
    private val scope: CoroutineScope,
    private val lus: suspend () -> Unit,
) {
    private var job: Job? = null

    /**
     * A finished or cancelled job counts as not running, so start may launch again.
     */
    val loopt: Boolean get() = job?.isActive == true

    fun start() {
        if (loopt) return
        job = scope.launch { lus() }
    }

    fun stop() {
        // Cancellation is cooperative; the old round may still be finishing when a new start
        // launches another.
        job?.cancel()
        job = null
    }
}
