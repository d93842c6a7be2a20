/*
 * Collects PlayerEvent values and shows each message, Info or Error alike, as a snackbar;
 * showSnackbar suspends until the snackbar is dismissed, so later events wait behind it.
 */
package nl.wellevik.kampvuur.ui.player

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarCollector(private val snackbarHostState: SnackbarHostState) :
    FlowCollector<PlayerEvent> {
    override suspend fun emit(event: PlayerEvent) {
        val text = when (event) {
            is PlayerEvent.Info -> event.message
            is PlayerEvent.Error -> event.message
        }
        snackbarHostState.showSnackbar(text)
    }
}
