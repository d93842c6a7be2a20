/*
 * Forwards each boolean it receives to the view model's onBesloten.
 */
package nl.wellevik.kampvuur.ui.albums

private class BeslotenHandler(
    private val viewModel: AlbumFormViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.onBesloten(value)
    }
}
