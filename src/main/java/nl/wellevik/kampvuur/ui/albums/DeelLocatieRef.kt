/*
 * Function object that passes each boolean straight to viewModel.onDeelLocatieGewijzigd.
 */
package nl.wellevik.kampvuur.ui.albums

internal class DeelLocatieRef(
    private val viewModel: AlbumDetailViewModel,
) : Function1<Boolean, Unit> {
  override fun invoke(aan: Boolean) {
    viewModel.onDeelLocatieGewijzigd(aan)
  }
}
