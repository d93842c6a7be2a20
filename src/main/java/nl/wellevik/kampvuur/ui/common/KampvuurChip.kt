package nl.wellevik.kampvuur.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Pilvormige keuzechip; gekozen in de accentkleuren, anders met een rand. */
@Composable
fun KampvuurChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val kleuren = MaterialTheme.colorScheme
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(999.dp),
        color = if (selected) kleuren.primaryContainer else kleuren.surface,
        contentColor = if (selected) kleuren.primary else kleuren.onSurfaceVariant,
        border = BorderStroke(1.dp, if (selected) kleuren.primary else kleuren.outline),
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}
