/*
 * Forwards only SessionReady events, with their session id, to onSessionReady; every other
 * GamesEvent is dropped.
 */
package nl.wellevik.kampvuur.ui.games

import kotlinx.coroutines.flow.FlowCollector

/**
 * Koppelt SessionReady-events aan onSessionReady.
 */
internal class GamesScreenSessionCollector(
    private val onSessionReady: (Int) -> Unit
) : FlowCollector<GamesEvent> {
    override suspend fun emit(value: GamesEvent) {
        if (value is GamesEvent.SessionReady) onSessionReady(value.sessionId)
    }
}
