/*
 * Adapts onSluimerPick to an Int callback that forwards the chosen uren unchanged.
 */
package nl.wellevik.kampvuur.ui.channels

private class SluimerPickCallback(
    private val viewModel: ChannelSettingsViewModel,
) : Function1<Int, Unit> {
    override fun invoke(uren: Int) {
        viewModel.onSluimerPick(uren)
    }
}
