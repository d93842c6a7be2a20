/*
 * When invoked, asks the topscores view model to retry.
 */
package nl.wellevik.kampvuur.ui.games

private class TopscoresRetryAction(
    private val viewModel: TopscoresViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.retry()
}
