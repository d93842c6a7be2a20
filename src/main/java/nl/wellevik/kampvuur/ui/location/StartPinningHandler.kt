/*
 * Callback forwarding a latitude then longitude pair to the view model's onStartPinnen.
 */
package nl.wellevik.kampvuur.ui.location

internal class StartPinningHandler(private val viewModel: LocationViewModel) :
    (Double, Double) -> Unit {
    override fun invoke(lat: Double, lng: Double) {
        viewModel.onStartPinnen(lat, lng)
    }
}
