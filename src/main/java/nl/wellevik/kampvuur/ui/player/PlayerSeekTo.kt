/*
 * Wraps PlayerViewModel.onSeekTo as a function object taking the target position in milliseconds.
 */
package nl.wellevik.kampvuur.ui.player

private class PlayerSeekTo(private val viewModel: PlayerViewModel) : (Long) -> Unit {
    override fun invoke(positionMs: Long) {
        viewModel.onSeekTo(positionMs)
    }
}
