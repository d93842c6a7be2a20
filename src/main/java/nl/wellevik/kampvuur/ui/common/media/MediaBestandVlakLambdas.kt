/*
 * Draws the content of a row: an 18 dp download icon followed by the label text.
 */
package nl.wellevik.kampvuur.ui.common.media

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The icon has no content description because the text beside it already names the action, and the
 * 8 dp start padding keeps the two apart.
 */
internal val bestandVlakOpenenLambda: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.FileDownload,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Text(text = "Openen in een andere app", modifier = Modifier.padding(start = 8.dp))
}
