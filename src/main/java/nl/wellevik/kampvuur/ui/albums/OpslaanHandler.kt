/*
 * Calls opslaan on the view model each time it is invoked.
 */
package nl.wellevik.kampvuur.ui.albums

private class OpslaanHandler(
    private val viewModel: AlbumFormViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.opslaan()
    }
}
