/*
 * Forwards each string it receives to the view model's onOmschrijving.
 */
package nl.wellevik.kampvuur.ui.albums

private class OmschrijvingHandler(
    private val viewModel: AlbumFormViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onOmschrijving(value)
    }
}
