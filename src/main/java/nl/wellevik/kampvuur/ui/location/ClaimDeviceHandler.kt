/*
 * Wraps the view model's onClaimDevice as a plain no-argument callback object.
 */
package nl.wellevik.kampvuur.ui.location

internal class ClaimDeviceHandler(private val viewModel: LocationViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onClaimDevice()
    }
}
