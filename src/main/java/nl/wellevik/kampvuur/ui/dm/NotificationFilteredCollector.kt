/*
 * Wraps a downstream collector and passes on only in-app notifications whose soort is "dm_bericht"
 * and whose vanMemberId equals the view model's otherMemberId; all other notifications are
 * dropped.
 */
package nl.wellevik.kampvuur.ui.dm

import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.data.notifications.InAppNotification

internal class NotificationFilteredCollector(
    private val collector: FlowCollector<InAppNotification>,
    private val viewModel: DmConversationViewModel,
) : FlowCollector<InAppNotification> {
    override suspend fun emit(value: InAppNotification) {
        if (value.soort == "dm_bericht" &&
            value.vanMemberId == viewModel.otherMemberId
        ) {
            collector.emit(value)
        }
    }
}
