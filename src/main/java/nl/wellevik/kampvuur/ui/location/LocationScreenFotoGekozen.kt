/*
 * Passes the chosen photo's key string straight to the view model's handler.
 */
package nl.wellevik.kampvuur.ui.location

class LocationScreenFotoGekozen(private val viewModel: LocationViewModel) : Function1<String, Unit> {
	override fun invoke(sleutel: String) {
		viewModel.onFotoGekozen(sleutel)
	}
}
