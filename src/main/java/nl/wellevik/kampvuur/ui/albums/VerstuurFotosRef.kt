/*
 * Function object whose call runs viewModel.onVerstuurFotos with no arguments.
 */
package nl.wellevik.kampvuur.ui.albums

internal class VerstuurFotosRef(
    private val viewModel: AlbumDetailViewModel,
) : Function0<Unit> {
  override fun invoke() {
    viewModel.onVerstuurFotos()
  }
}
