/*
 * Lets the dismissal of the chosen card reach the view model through a no-argument callback.
 */
package nl.wellevik.kampvuur.ui.location

class LocationScreenChosenCardDismissed(private val viewModel: LocationViewModel) : Function0<Unit> {
	override fun invoke() {
		viewModel.onChosenCardDismissed()
	}
}
