/*
 * Collects channel settings events and shows each Error's message in the snackbar host. Emit
 * suspends until that snackbar is dismissed, and other events are ignored.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

private class ChannelSettingsEventCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<ChannelSettingsEvent> {
    override suspend fun emit(value: ChannelSettingsEvent) {
        when (value) {
            is ChannelSettingsEvent.Error -> snackbarHostState.showSnackbar(value.message)
            else -> Unit
        }
    }
}
