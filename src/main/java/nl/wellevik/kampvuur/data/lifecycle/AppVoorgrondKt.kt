package nl.wellevik.kampvuur.data.lifecycle

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/**
 * Wacht (zonder CPU-gebruik) tot de app weer in de voorgrond is.
 */
suspend fun StateFlow<Boolean>.wachtTotVoorgrond() {
    first { it }
}

/**
 * Periodieke poll-lus: [ronde] draait alleen in de voorgrond, telkens
 * [intervalMs] na het einde van de vorige ronde (het anker).
 *
 * Gaat de app tijdens het wachten naar de achtergrond, dan wacht de lus op
 * terugkeer naar de voorgrond; het anker blijft daarbij staan, zodat bij
 * hervatting meteen een ronde volgt als het interval al verstreken is.
 *
 * Draait tot de omringende coroutine geannuleerd wordt (bijv. via [Pollus.stop]).
 */
suspend fun pollZolangVoorgrond(
    voorgrond: StateFlow<Boolean>,
    intervalMs: Long,
    klok: () -> Long = System::currentTimeMillis,
    ronde: suspend () -> Unit,
) {
    // Anchoring at the start means the first round waits a full interval; with 5000 ms and the app
    // in front, it runs at 5000 ms.
    var vorige = klok()
    while (currentCoroutineContext().isActive) {
        voorgrond.wachtTotVoorgrond()
        // Example: interval 5000, last round ended 3000 ms ago, so 2000 ms remain; after a long
        // stay in the background this goes negative and the round runs at once.
        val resterend = intervalMs - (klok() - vorige)
        if (resterend > 0) {
            // Wacht de rest van het interval af, tenzij de app eerder naar de achtergrond gaat.
            val naarAchtergrond = withTimeoutOrNull(resterend) {
                voorgrond.first { !it }
                true
            }
            // Null means the timeout elapsed while still in the foreground, so the round runs.
            if (naarAchtergrond == true) continue
        }
        ronde()
        vorige = klok()
    }
}
