/*
 * Holds the album, user, view model, callbacks and screen state needed to fill a lazy grid, and
 * when invoked with a LazyGridScope passes them all, in this order, to albumGridContent. The
 * MutableState fields are shared objects, so a write made through them by a grid item is seen by
 * every other reader of that same state.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import nl.wellevik.kampvuur.network.dto.AlbumOut

class AlbumGridContent(
    private val album: AlbumOut,
    private val currentMemberId: Int,
    private val role: String,
    private val viewModel: AlbumDetailViewModel,
    private val onBewerk: (AlbumOut) -> Unit,
    private val uiState: State<AlbumDetailUiState>,
    private val toonLeden: MutableState<Boolean>,
    private val bevestigVerwijderen: MutableState<Boolean>,
    private val kiesFotos: () -> Unit,
    private val toonViewerVanaf: MutableState<Int?>,
) : Function1<LazyGridScope, Unit> {
  override fun invoke(scope: LazyGridScope) {
    albumGridContent(album, currentMemberId, role, viewModel,
    onBewerk, uiState, toonLeden, bevestigVerwijderen, kiesFotos, toonViewerVanaf, scope)
  }
}
