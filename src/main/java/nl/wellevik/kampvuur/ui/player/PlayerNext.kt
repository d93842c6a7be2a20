/*
 * Wraps PlayerViewModel.onNext as a no-argument function object for lambda-typed callbacks.
 */
package nl.wellevik.kampvuur.ui.player

private class PlayerNext(private val viewModel: PlayerViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onNext()
    }
}
