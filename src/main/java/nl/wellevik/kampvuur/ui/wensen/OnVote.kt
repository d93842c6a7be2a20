/*
 * Adapts the view model to a function that passes its nullable score to onVote, null included.
 */
package nl.wellevik.kampvuur.ui.wensen

private class OnVote(private val receiver: WensenDetailViewModel) : (Int?) -> Unit {
    override fun invoke(score: Int?) {
        receiver.onVote(score)
    }
}
