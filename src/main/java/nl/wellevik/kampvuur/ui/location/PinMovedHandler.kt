/*
 * Two-argument callback passing latitude then longitude to onPinVerplaatst.
 */
package nl.wellevik.kampvuur.ui.location

internal class PinMovedHandler(private val viewModel: LocationViewModel) :
    (Double, Double) -> Unit {
    override fun invoke(lat: Double, lng: Double) {
        viewModel.onPinVerplaatst(lat, lng)
    }
}
