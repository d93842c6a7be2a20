/*
 * Draws the Material Refresh icon, with "Opnieuw verbinden" as its content description, tinted
 * with accentTextOnSoft from the theme's extra colors.
 */
package nl.wellevik.kampvuur.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/** Het vernieuw-icoon voor opnieuw verbinden, in de accentkleur. */
@Composable
fun OpnieuwVerbindenIcoon() {
    Icon(Icons.Filled.Refresh, "Opnieuw verbinden",
        tint = LocalKampvuurExtraColors.current.accentTextOnSoft)
}
