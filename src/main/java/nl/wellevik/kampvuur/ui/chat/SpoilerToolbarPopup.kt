package nl.wellevik.kampvuur.ui.chat

import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Het tekstselectie-menu van [SpoilerTextToolbar] (Kopiëren, Knippen, Plakken, Alles selecteren,
 * Spoiler), zichtbaar zolang de toolbar een plek heeft.
 */
@Composable
fun SpoilerToolbarPopup(toolbar: SpoilerTextToolbar) {
    DropdownMenu(expanded = toolbar.menuRect != null, onDismissRequest = toolbar::hide) {
        toolbar.items().forEach { (label, actie) ->
            DropdownMenuItem(text = { Text(label) }, onClick = actie)
        }
    }
}
