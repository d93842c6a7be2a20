/*
 * Default slot contents for the media viewer: an empty row slot that ignores its item and Int, and
 * a white close icon.
 */
package nl.wellevik.kampvuur.ui.common.media

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Standaard wordt hier niets getoond.
internal val kijkerLegeLambda: @Composable RowScope.(MediaKijkerItem, Int) -> Unit = { _, _ -> }

/**
 * Screen readers announce this icon by its content description.
 */
internal val kijkerSluitenLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, contentDescription = "Sluiten", tint = Color.White)
}
