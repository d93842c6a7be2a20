/*
 * Passes each edited concept name string straight to the view model's handler.
 */
package nl.wellevik.kampvuur.ui.location

class LocationScreenConceptNaam(private val viewModel: LocationViewModel) : Function1<String, Unit> {
	override fun invoke(naam: String) {
		viewModel.onConceptNaam(naam)
	}
}
