/*
 * Adapts the view model to a no-argument function that calls onToggleOokLastVan on each
 * invocation.
 */
package nl.wellevik.kampvuur.ui.wensen

private class OnToggleOokLastVan(private val receiver: WensenDetailViewModel) : () -> Unit {
    override fun invoke() {
        receiver.onToggleOokLastVan()
    }
}
