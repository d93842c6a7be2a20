package nl.wellevik.kampvuur.data.badges

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.EarnedBadgeDto

/**
 * Beheert de state voor in-app badge-unlock notificaties.
 * Controleert op nieuwe badges en toont ze één voor één.
 */
class BadgeNotifier(
    private val badgesRepository: BadgesRepository,
    private val appScope: CoroutineScope,
) {
    private val _current = MutableStateFlow<EarnedBadgeDto?>(null)
    val current: StateFlow<EarnedBadgeDto?> = _current.asStateFlow()

    /**
     * Holds badges not yet shown, oldest first; only the head moves into current, so at most one
     * badge is visible at a time.
     */
    private val queue = ArrayDeque<EarnedBadgeDto>()

    /**
     * Haalt nieuwe badges op, zet ze in de wachtrij en toont de eerste
     * als er nog niets getoond wordt.
     */
    fun checkForNewBadges() {
        // A failed fetch leaves both the queue and the shown badge unchanged.
        appScope.launch {
            when (val result = badgesRepository.getNew()) {
                is ApiResult.Success -> {
                    // New badges are appended behind any still waiting, so a second check never
                    // replaces the badge on screen.
                    queue.addAll(result.value.newBadges)
                    showNextIfIdle()
                }
                is ApiResult.Failure -> { /* stil falen */ }
            }
        }
    }

    /** Sluit de huidige badge en toont de volgende uit de wachtrij. */
    fun dismissCurrent() {
        _current.value = null
        showNextIfIdle()
    }

    private fun showNextIfIdle() {
        // Does nothing while a badge is shown; the next one only appears after dismissCurrent
        // clears current.
        if (_current.value == null && queue.isNotEmpty()) {
            _current.value = queue.removeFirst()
        }
    }
}
