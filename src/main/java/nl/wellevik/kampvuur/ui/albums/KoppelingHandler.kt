/*
 * Forwards a chosen AlbumKoppeling to the view model's onKoppeling when invoked.
 */
package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.data.albums.AlbumKoppeling

private class KoppelingHandler(
    private val viewModel: AlbumFormViewModel,
) : (AlbumKoppeling) -> Unit {
    override fun invoke(value: AlbumKoppeling) {
        viewModel.onKoppeling(value)
    }
}
