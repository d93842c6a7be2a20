/*
 * Adapts the view model to an index-taking function that forwards the index to onVerwijderBijlage
 * without checking its range.
 */
package nl.wellevik.kampvuur.ui.wensen

private class OnVerwijderBijlage(private val receiver: WensenDetailViewModel) : (Int) -> Unit {
    override fun invoke(index: Int) {
        receiver.onVerwijderBijlage(index)
    }
}
