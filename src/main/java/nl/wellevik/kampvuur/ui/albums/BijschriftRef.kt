/*
 * Function object that forwards each text value unchanged to viewModel.onBijschriftGewijzigd.
 */
package nl.wellevik.kampvuur.ui.albums

internal class BijschriftRef(
    private val viewModel: AlbumDetailViewModel,
) : Function1<String, Unit> {
  override fun invoke(tekst: String) {
    viewModel.onBijschriftGewijzigd(tekst)
  }
}
