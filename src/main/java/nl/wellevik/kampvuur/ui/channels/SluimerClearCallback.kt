/*
 * Adapts onSluimerClear on the view model to a no-argument callback.
 */
package nl.wellevik.kampvuur.ui.channels

private class SluimerClearCallback(
    private val viewModel: ChannelSettingsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.onSluimerClear()
    }
}
