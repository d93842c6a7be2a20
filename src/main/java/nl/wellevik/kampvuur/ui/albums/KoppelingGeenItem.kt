/*
 * Renders the row that links the album to nothing, shown as chosen when the form state's koppeling
 * is Geen.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import nl.wellevik.kampvuur.data.albums.AlbumKoppeling

/** Rij om het album aan niets te koppelen; sluit de kiezer na de keuze. */
@Composable
private fun LazyItemScope.KoppelingGeenItem(uiState: AlbumFormUiState, onKies: (AlbumKoppeling) -> Unit, open: MutableState<Boolean>) {
    val ekChecked = uiState.koppeling is AlbumKoppeling.Geen
    // Remembered with onKies as its only key, so the same lambda is reused until onKies changes;
    // it reports Geen, then sets open to false.
    val ekClick = remember(onKies) {
        {
            onKies(AlbumKoppeling.Geen)
            open.value = false
        }
    }
    KoppelingRij("Hoort bij niets", bijschrift = null, keuze = ekChecked, onClick = ekClick)
}
