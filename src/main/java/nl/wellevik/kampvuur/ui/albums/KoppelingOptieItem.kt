/*
 * Renders the row for the option at index in items, with its label and subtitle, shown as chosen
 * when it equals the form's current koppeling.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import nl.wellevik.kampvuur.data.albums.AlbumKoppeling

/** Rij voor één koppelingsoptie; sluit de kiezer na de keuze. */
@Composable
private fun LazyItemScope.KoppelingOptieItem(
    index: Int,
    items: List<KoppelingOptie>,
    uiState: AlbumFormUiState,
    onKies: (AlbumKoppeling) -> Unit,
    open: MutableState<Boolean>,
) {
    // An index outside items throws IndexOutOfBoundsException.
    val item = items[index]
    val label = item.label
    val bijschrift = item.subtitel
    val keuze = uiState.koppeling == item.koppeling
    // Keyed on onKies and item, so the lambda is rebuilt only when either changes.
    val click = remember(onKies, item) {
        {
            onKies(item.koppeling)
            open.value = false
        }
    }
    KoppelingRij(label, bijschrift, keuze, onClick = click)
}
