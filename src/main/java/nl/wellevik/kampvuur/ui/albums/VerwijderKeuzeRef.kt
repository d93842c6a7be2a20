/*
 * Function object that passes each AlbumFotoKeuze it receives to viewModel.onVerwijderKeuze.
 */
package nl.wellevik.kampvuur.ui.albums

internal class VerwijderKeuzeRef(
    private val viewModel: AlbumDetailViewModel,
) : Function1<AlbumFotoKeuze, Unit> {
  override fun invoke(id: AlbumFotoKeuze) {
    viewModel.onVerwijderKeuze(id)
  }
}
