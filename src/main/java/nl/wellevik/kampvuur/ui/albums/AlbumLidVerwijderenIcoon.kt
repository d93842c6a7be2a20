/*
 * Draws the remove icon for one album member: a 16 dp Close icon. It handles no clicks itself, so
 * the caller must wire up the click.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.network.dto.AlbumLidOut

/** Het verwijder-icoon bij één album-lid. */
private class AlbumLidVerwijderenIcoon(
    private val lid: AlbumLidOut,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The content description joins the member name with " verwijderen", so for naam N a
        // screen reader reads "N verwijderen".
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = lid.naam + " verwijderen",
            modifier = Modifier.size(16.dp),
        )
    }
}
