/*
 * Formats a duration in seconds as hours and minutes, and shows one statistic as a bold value
 * above a small muted label in a padded, left-aligned column.
 */
package nl.wellevik.kampvuur.ui.stats.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Format seconds as "Xu Ym" or "Ym". */
fun formatDurationHm(totalSeconds: Int): String {
    val h = totalSeconds / 3600
    // Integer division drops leftover seconds, so 3725 gives h=1 and m=125/60=2, producing "1u
    // 2m".
    val m = (totalSeconds % 3600) / 60
    // The hour part appears only when h is above zero, so 59 seconds yields "0m".
    return if (h > 0) "${h}u ${m}m" else "${m}m"
}

@Composable
fun StatTile(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.padding(end = 20.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
