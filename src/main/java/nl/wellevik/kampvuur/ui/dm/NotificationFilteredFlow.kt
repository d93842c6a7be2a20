/*
 * A filtering Flow: each collect starts a new upstream collection wrapped in
 * NotificationFilteredCollector, so downstream collectors see only "dm_bericht" notifications from
 * the view model's otherMemberId.
 */
package nl.wellevik.kampvuur.ui.dm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.data.notifications.InAppNotification

private class NotificationFilteredFlow(
    private val upstream: Flow<InAppNotification>,
    private val viewModel: DmConversationViewModel,
) : Flow<InAppNotification> {
    override suspend fun collect(collector: FlowCollector<InAppNotification>) {
        upstream.collect(
            NotificationFilteredCollector(
                collector = collector,
                viewModel = viewModel,
            )
        )
    }
}
