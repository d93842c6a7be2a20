/*
 * Chooses the save button's content from the form state: a small spinner while bezig is true,
 * otherwise a text label picked by isBewerken.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Inhoud van de opslaanknop: een laadindicator zolang er wordt opgeslagen. */
@Composable
private fun RowScope.OpslaanLabel(viewModel: AlbumFormViewModel, uiState: State<AlbumFormUiState>) {
    // Reading uiState.value here makes this composable recompose whenever the state changes.
    if (uiState.value.bezig) {
        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
    } else {
        // isBewerken true gives "Opslaan", false gives "Album maken".
        val label = if (viewModel.isBewerken) "Opslaan" else "Album maken"
        Text(label)
    }
}
