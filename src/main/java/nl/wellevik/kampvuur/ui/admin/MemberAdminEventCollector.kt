/*
 * Turns admin events into snackbar messages. For the event that signals lost admin rights, it also
 * runs the given callback.
 */
package nl.wellevik.kampvuur.ui.admin

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class MemberAdminEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val onForbidden: () -> Unit,
) : FlowCollector<MemberAdminEvent> {
    override suspend fun emit(value: MemberAdminEvent) {
        when (value) {
            is MemberAdminEvent.Error -> snackbarHostState.showSnackbar(value.message)
            MemberAdminEvent.Forbidden -> {
                snackbarHostState.showSnackbar("Je bent geen beheerder meer")
                // showSnackbar suspends until the message is dismissed, so this callback runs only
                // after the message is gone.
                onForbidden()
            }
        }
    }
}
