/*
 * Passes saving the concept to the view model as a no-argument callback.
 */
package nl.wellevik.kampvuur.ui.location

class LocationScreenConceptOpslaan(private val viewModel: LocationViewModel) : Function0<Unit> {
	override fun invoke() {
		viewModel.onConceptOpslaan()
	}
}
