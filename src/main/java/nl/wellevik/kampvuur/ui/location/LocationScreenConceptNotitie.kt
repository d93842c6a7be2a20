/*
 * Passes each edited concept note string straight to the view model's handler.
 */
package nl.wellevik.kampvuur.ui.location

class LocationScreenConceptNotitie(private val viewModel: LocationViewModel) : Function1<String, Unit> {
	override fun invoke(notitie: String) {
		viewModel.onConceptNotitie(notitie)
	}
}
