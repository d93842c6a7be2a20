/*
 * Passes the closing of the card to the view model's onKaartjeGesloten as well.
 */
package nl.wellevik.kampvuur.ui.location

class LocationScreenKaartjeGesloten13(private val viewModel: LocationViewModel) : Function0<Unit> {
	override fun invoke() {
		viewModel.onKaartjeGesloten()
	}
}
