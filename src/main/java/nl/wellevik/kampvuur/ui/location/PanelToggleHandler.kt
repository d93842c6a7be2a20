/*
 * No-argument callback that calls the view model's onPanelToggle each time.
 */
package nl.wellevik.kampvuur.ui.location

internal class PanelToggleHandler(private val viewModel: LocationViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onPanelToggle()
    }
}
