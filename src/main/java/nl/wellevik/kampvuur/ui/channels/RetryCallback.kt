/*
 * Adapts the view model's onRetry action to a no-argument callback.
 */
package nl.wellevik.kampvuur.ui.channels

private class RetryCallback(
    private val viewModel: ChannelSettingsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.onRetry()
    }
}
