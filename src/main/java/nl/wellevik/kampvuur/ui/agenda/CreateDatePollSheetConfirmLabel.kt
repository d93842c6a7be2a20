/*
 * Renders the bold confirm label of the create-date-poll sheet; canConfirm only switches its color
 * between the theme primary and a fixed ARGB color, and disables nothing here.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun RowScope.CreateDatePollSheetConfirmLabel(
    canConfirm: Boolean
) {
    Text(
        text = "Aanmaken",
        color = if (canConfirm) {
            MaterialTheme.colorScheme.primary
        } else {
            Color(0xFF4A3A31)
        },
        fontWeight = FontWeight.Bold,
    )
}
