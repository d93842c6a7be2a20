/*
 * Forwards each string it receives to the view model's onDatum.
 */
package nl.wellevik.kampvuur.ui.albums

private class DatumHandler(
    private val viewModel: AlbumFormViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onDatum(value)
    }
}
