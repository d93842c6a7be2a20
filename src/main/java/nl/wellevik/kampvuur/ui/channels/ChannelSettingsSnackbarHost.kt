/*
 * Wraps a SnackbarHost for the given state as a callable composable, so snackbars shown on that
 * state render wherever it is invoked.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

private class ChannelSettingsSnackbarHost(
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    operator fun invoke() {
        SnackbarHost(snackbarHostState)
    }
}
