/*
 * Passes the selected place id straight to the view model's handler.
 */
package nl.wellevik.kampvuur.ui.location

class LocationScreenPlekGekozen(private val viewModel: LocationViewModel) : Function1<Int, Unit> {
	override fun invoke(id: Int) {
		viewModel.onPlekGekozen(id)
	}
}
