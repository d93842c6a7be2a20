/*
 * Adapts the view model to a no-argument function that calls onPlaatsReactie on each invocation.
 */
package nl.wellevik.kampvuur.ui.wensen

private class OnPlaatsReactie(private val receiver: WensenDetailViewModel) : () -> Unit {
    override fun invoke() {
        receiver.onPlaatsReactie()
    }
}
