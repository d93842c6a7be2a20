package nl.wellevik.kampvuur.ui.lan

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Maps each collected [LanQueueEvent] to its UI side effect.
 *
 * [LanQueueEvent.Error] is shown in the snackbar. The snackbar is launched in
 * [coroutineScope], so the collector never waits for the snackbar to disappear.
 */
class LanQueueEventCollector<T>(
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<LanQueueEvent> {
    /**
     * Returns right after launching, so the flow keeps collecting while a snackbar is showing;
     * several errors queue in the snackbar host.
     */
    override suspend fun emit(event: LanQueueEvent) {
        // exhaustive when — new LanQueueEvent subclasses become compile errors here.
        when (event) {
            is LanQueueEvent.Error -> coroutineScope.launch {
                // Suspends until the snackbar is dismissed or times out, which is why it runs in
                // coroutineScope rather than here.
                snackbarHostState.showSnackbar(event.message)
            }
            LanQueueEvent.Added -> Unit
        }
    }
}
