package nl.wellevik.kampvuur.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Inhoud van de Join-knop: vetgedrukte tekst "Join" op 13sp.
 */
internal val joinButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Join",
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold
    )
}
