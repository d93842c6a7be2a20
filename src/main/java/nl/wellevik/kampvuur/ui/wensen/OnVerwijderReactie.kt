/*
 * Adapts the view model to an index-taking function that forwards the index to onVerwijderReactie
 * without checking its range.
 */
package nl.wellevik.kampvuur.ui.wensen

private class OnVerwijderReactie(private val receiver: WensenDetailViewModel) : (Int) -> Unit {
    override fun invoke(index: Int) {
        receiver.onVerwijderReactie(index)
    }
}
