/*
 * Runs the view model's resend queue each time the observed flow emits true; false emissions do
 * nothing.
 */
package nl.wellevik.kampvuur.ui.channels

import kotlinx.coroutines.flow.FlowCollector

internal class ResendQueueCollector(private val viewModel: ChannelDetailViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            viewModel.herverzendWachtrij()
        }
    }
}
