/*
 * Collector that triggers a silent refresh for every notification and ignores its content.
 */
package nl.wellevik.kampvuur.ui.dm

import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.data.notifications.InAppNotification

private class NotificationRefreshCollector(
    private val viewModel: DmConversationViewModel,
) : FlowCollector<InAppNotification> {
    override suspend fun emit(value: InAppNotification) {
        // silentRefresh launches its own coroutine, so emit returns without waiting.
        viewModel.silentRefresh()
    }
}
