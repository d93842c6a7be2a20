/*
 * Draws one photo tile in an album grid: the grid passes an item index, the photo at that index is
 * looked up and shown by FotoTegel with a click handler.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import nl.wellevik.kampvuur.network.dto.AlbumFotoOut

/** Eén foto-tegel in de albumgrid; klikken opent de viewer vanaf deze foto. */
private class AlbumFotoTegelInhoud(
    private val items: List<AlbumFotoOut>,
    private val toonViewerVanaf: MutableState<Int?>,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyGridItemScope, p2: Int) {
        val out = items[p2]
        // Keyed on the index, so the handler from toonViewerOpenen is reused across recompositions
        // until the index changes.
        val function = remember(p2) { toonViewerOpenen(p2, toonViewerVanaf) }
        FotoTegel(out = out, klik = function)
    }
}
