/*
 * Supplies the save button's label as a RowScope lambda whose color follows the caller's title
 * state.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun saveButtonLabel(
  title: MutableState<String>,
): @Composable (RowScope.() -> Unit) = {
    val titleValue by title
    Text(
        text = "Bewaren",
        color = if (titleValue.isBlank()) Color(0xFF4A3A31) else MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
    )
}
