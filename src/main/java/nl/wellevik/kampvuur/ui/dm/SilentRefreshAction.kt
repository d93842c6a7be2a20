/*
 * Callable wrapper that starts a silent refresh without awaiting its result.
 */
package nl.wellevik.kampvuur.ui.dm

private class SilentRefreshAction(
    private val viewModel: DmConversationViewModel,
) {
    suspend operator fun invoke() {
        viewModel.silentRefresh()
    }
}
