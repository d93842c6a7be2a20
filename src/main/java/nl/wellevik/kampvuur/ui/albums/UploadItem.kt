/*
 * Grid item for the upload field: reads uiState once and passes that state, the photo picker
 * callback and four view model callbacks to UploadVeld. Each callback is a small wrapper object
 * around viewModel, stored in the composer's remembered slot within its own replace group and
 * rebuilt only when the viewModel instance changes. The groups must keep this order and stay
 * paired, because remembered values are matched by position.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class UploadItem(
    private val kiesFotos: () -> Unit,
    private val viewModel: AlbumDetailViewModel,
    private val uiState: State<AlbumDetailUiState>,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(
    item: LazyGridItemScope,
    composer: Composer,
    `$changed`: Int,
  ) {
    // The whole body is skipped only when the masked changed bits equal 16 and the composer allows
    // skipping.
    if ((`$changed` and 0x11) == 16 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(1169436346, `$changed`, -1,
        "nl.wellevik.kampvuur.ui.albums.AlbumDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AlbumDetailScreen.kt:146)")
      }
      // Read once, so UploadVeld gets a single state value for this composition.
      val state = uiState.value

      composer.startReplaceGroup(1699883239)
      val verwijderGewijzigd = composer.changedInstance(viewModel)
      var onVerwijderKeuze = composer.rememberedValue()
      // All four groups follow the same pattern: the wrapper is recreated only for a new viewModel
      // instance or an empty slot.
      if (verwijderGewijzigd || onVerwijderKeuze == Composer.Empty) {
        onVerwijderKeuze = VerwijderKeuzeRef(viewModel)
        composer.updateRememberedValue(onVerwijderKeuze)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(1699885292)
      val bijschriftGewijzigd = composer.changedInstance(viewModel)
      var onBijschrift = composer.rememberedValue()
      if (bijschriftGewijzigd || onBijschrift == Composer.Empty) {
        onBijschrift = BijschriftRef(viewModel)
        composer.updateRememberedValue(onBijschrift)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(1699887533)
      val locatieGewijzigd = composer.changedInstance(viewModel)
      var onDeelLocatie = composer.rememberedValue()
      if (locatieGewijzigd || onDeelLocatie == Composer.Empty) {
        onDeelLocatie = DeelLocatieRef(viewModel)
        composer.updateRememberedValue(onDeelLocatie)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(1699889702)
      val verstuurGewijzigd = composer.changedInstance(viewModel)
      var onVerstuur = composer.rememberedValue()
      if (verstuurGewijzigd || onVerstuur == Composer.Empty) {
        onVerstuur = VerstuurFotosRef(viewModel)
        composer.updateRememberedValue(onVerstuur)
      }
      composer.endReplaceGroup()

      // Remembered values are untyped, so each one is cast back to its function type.
      UploadVeld(state, kiesFotos, onVerwijderKeuze as (AlbumFotoKeuze) -> Unit,
      onBijschrift as (String) -> Unit, onDeelLocatie as (Boolean) -> Unit,
      onVerstuur as () -> Unit, composer, 0)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
