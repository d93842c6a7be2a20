/*
 * Adapts the view model to a no-argument function that calls onSluitBijlageFouten on each
 * invocation.
 */
package nl.wellevik.kampvuur.ui.wensen

private class OnSluitBijlageFouten(private val receiver: WensenDetailViewModel) : () -> Unit {
    override fun invoke() {
        receiver.onSluitBijlageFouten()
    }
}
