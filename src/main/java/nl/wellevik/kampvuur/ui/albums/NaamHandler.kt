/*
 * Forwards each string it receives to the view model's onNaam.
 */
package nl.wellevik.kampvuur.ui.albums

private class NaamHandler(
    private val viewModel: AlbumFormViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onNaam(value)
    }
}
