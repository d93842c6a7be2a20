/*
 * Adapts the view model to a one-string function that passes its text to onReactieTekstChange
 * unchanged.
 */
package nl.wellevik.kampvuur.ui.wensen

private class OnReactieTekstChange(private val receiver: WensenDetailViewModel) : (String) -> Unit {
    override fun invoke(v: String) {
        receiver.onReactieTekstChange(v)
    }
}
