/*
 * Grid item for the album header: reads the member count and busy flag from uiState, builds four
 * click callbacks and passes them to AlbumKop. Each callback sits in the composer's remembered
 * slot inside its own replace group and is rebuilt only when a value it captures changes, so
 * recompositions reuse the same instances. The start and end group calls must stay paired and in
 * this order, because remembered values are read back by position.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import nl.wellevik.kampvuur.network.dto.AlbumOut

internal class AlbumKopItem(
    private val album: AlbumOut,
    private val currentMemberId: Int,
    private val role: String,
    private val viewModel: AlbumDetailViewModel,
    private val onBewerk: (AlbumOut) -> Unit,
    private val uiState: State<AlbumDetailUiState>,
    private val toonLeden: MutableState<Boolean>,
    private val bevestigVerwijderen: MutableState<Boolean>,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(
    item: LazyGridItemScope,
    composer: Composer,
    `$changed`: Int,
  ) {
    // The whole body is skipped only when the masked changed bits equal 16 and the composer allows
    // skipping; otherwise it runs in full.
    if ((`$changed` and 0x11) == 16 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      // Tracing starts only while a trace is active and is closed by the matching end call below.
      if (isTraceInProgress()) {
        traceEventStart(699551633, `$changed`, -1,
        "nl.wellevik.kampvuur.ui.albums.AlbumDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AlbumDetailScreen.kt:129)")
      }
      // Use the loaded member list when present, otherwise the album's own count
      val aantalLeden = uiState.value.leden.size.takeIf { it > 0 } ?: album.aantalLeden
      val bezig = uiState.value.bezig

      composer.startReplaceGroup(1699865426)
      val ledenGewijzigd = composer.changed(album) or composer.changedInstance(viewModel)
      var onToonLeden = composer.rememberedValue()
      // Rebuilt when album or viewModel differs, since the lambda reads album.besloten and calls
      // viewModel; for a besloten album, opening the list also loads all members.
      if (ledenGewijzigd || onToonLeden == Composer.Empty) {
        val actie: () -> Unit = {
          toonLeden.value = true
          if (album.besloten) {
            viewModel.laadAlleLeden()
          }
        }
        onToonLeden = actie
        composer.updateRememberedValue(onToonLeden)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(1699870952)
      // Only the view model is captured, so its instance is the sole key.
      val lidmaatschapGewijzigd = composer.changedInstance(viewModel)
      var onLidmaatschap = composer.rememberedValue()
      if (lidmaatschapGewijzigd || onLidmaatschap == Composer.Empty) {
        onLidmaatschap = LidmaatschapToggle(viewModel)
        composer.updateRememberedValue(onLidmaatschap)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(1699872895)
      // Keyed on both onBewerk and album, because the action hands this album to that callback.
      val bewerkGewijzigd = composer.changed(onBewerk) or composer.changed(album)
      var onBewerkKlik = composer.rememberedValue()
      if (bewerkGewijzigd || onBewerkKlik == Composer.Empty) {
        val actie: () -> Unit = { onBewerk(album) }
        onBewerkKlik = actie
        composer.updateRememberedValue(onBewerkKlik)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(1699874666)
      var onVerwijder = composer.rememberedValue()
      // Has no keys, so it is created on first composition and kept afterwards.
      if (onVerwijder == Composer.Empty) {
        val actie: () -> Unit = { bevestigVerwijderen.value = true }
        onVerwijder = actie
        composer.updateRememberedValue(onVerwijder)
      }
      composer.endReplaceGroup()

      // rememberedValue returns an untyped value, so each callback is cast back to its function
      // type here.
      AlbumKop(album, currentMemberId, role, aantalLeden, bezig,
      onToonLeden as () -> Unit, onLidmaatschap as (Boolean) -> Unit,
      onBewerkKlik as () -> Unit, onVerwijder as () -> Unit, composer, 100663296)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
