package nl.wellevik.kampvuur.ui.channels

private class SluimerPickCallback(
    private val viewModel: ChannelSettingsViewModel,
) : Function1<Int, Unit> {
    /**
     * Passes the picked value to the view model unchanged.
     */
    override fun invoke(p1: Int) {
        viewModel.onSluimerPick(p1)
    }
}
