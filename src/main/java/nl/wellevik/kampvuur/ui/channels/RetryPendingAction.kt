/*
 * Callback with no arguments that asks the view model to resend one pending message by its local
 * id.
 */
package nl.wellevik.kampvuur.ui.channels

internal class RetryPendingAction(
    private val viewModel: ChannelDetailViewModel,
    private val pending: PendingMessage,
) : () -> Unit {
    override fun invoke() {
        viewModel.onRetrySend(pending.localId)
    }
}
