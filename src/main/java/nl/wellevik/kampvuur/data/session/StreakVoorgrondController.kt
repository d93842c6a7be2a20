package nl.wellevik.kampvuur.data.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.badges.BadgeNotifier
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond

/**
 * 15 minutes in milliseconds: 15 * 60 * 1000 = 900,000.
 */
private const val CONTROLE_INTERVAL_MS = 15 * 60 * 1000L

/**
 * Ververst de sessie periodiek zolang de app op de voorgrond staat en
 * controleert daarna op nieuwe badges.
 */
class StreakVoorgrondController(
    private val sessionRepository: SessionRepository,
    private val badgeNotifier: BadgeNotifier,
    private val appScope: CoroutineScope,
    private val klok: () -> Long = System::currentTimeMillis,
) {
    private var job: Job? = null

    fun start(voorgrond: StateFlow<Boolean>) {
        // A second start while a job exists is ignored, so only one polling loop runs.
        if (job != null) return
        job = appScope.launch {
            // The injected clock is passed through, so tests can control interval timing.
            pollZolangVoorgrond(voorgrond, CONTROLE_INTERVAL_MS, klok = klok) {
                // Alleen na een geslaagde verversing op nieuwe badges controleren.
                if (sessionRepository.refreshSession()) {
                    badgeNotifier.checkForNewBadges()
                }
            }
        }
    }

    fun stop() {
        // Clearing the job after cancelling lets a later start launch a fresh loop.
        job?.cancel()
        job = null
    }
}
