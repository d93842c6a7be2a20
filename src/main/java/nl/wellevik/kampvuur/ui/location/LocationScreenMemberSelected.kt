/*
 * Passes the selected member id straight to the view model's handler.
 */
package nl.wellevik.kampvuur.ui.location

class LocationScreenMemberSelected(private val viewModel: LocationViewModel) : Function1<Int, Unit> {
	override fun invoke(id: Int) {
		viewModel.onMemberSelected(id)
	}
}
