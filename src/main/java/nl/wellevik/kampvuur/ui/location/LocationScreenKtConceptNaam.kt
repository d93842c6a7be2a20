package nl.wellevik.kampvuur.ui.location

/**
 * Forwards each edit of the concept name to the view model.
 */
class LocationScreenKtConceptNaam(private val viewModel: LocationViewModel) : Function1<String, Unit> {
	override fun invoke(p0: String) {
		viewModel.onConceptNaam(p0)
	}
}
