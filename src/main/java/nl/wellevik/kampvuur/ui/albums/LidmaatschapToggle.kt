/*
 * Function object that passes each boolean straight to viewModel.onZetLidmaatschap.
 */
package nl.wellevik.kampvuur.ui.albums

internal class LidmaatschapToggle(
    private val viewModel: AlbumDetailViewModel,
) : Function1<Boolean, Unit> {
  override fun invoke(actief: Boolean) {
    viewModel.onZetLidmaatschap(actief)
  }
}
