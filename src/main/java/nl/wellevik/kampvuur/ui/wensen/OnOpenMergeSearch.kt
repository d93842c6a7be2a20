/*
 * Adapts the view model to a no-argument function that calls onOpenMergeSearch on each invocation.
 */
package nl.wellevik.kampvuur.ui.wensen

private class OnOpenMergeSearch(private val receiver: WensenDetailViewModel) : () -> Unit {
    override fun invoke() {
        receiver.onOpenMergeSearch()
    }
}
