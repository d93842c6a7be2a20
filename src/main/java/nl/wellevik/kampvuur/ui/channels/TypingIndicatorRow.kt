package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * De vaste regel met "X is aan het typen…".
 *
 * Reserveert in alle gevallen dezelfde hoogte voor een tekstregel, dus óók als niemand typt:
 * de regel staat er al, alleen de tekst verschijnt of verdwijnt.
 */
@Composable
fun TypingIndicatorRow(names: List<String>, modifier: Modifier = Modifier) {
    val label = typingLabel(names)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(20.dp)
            .padding(start = 42.dp, end = 12.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // A null label means nobody is typing; only the text is skipped, not the row.
        if (label != null) {
            Text(
                label,
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

// Tot drie namen worden uitgeschreven, daarboven een algemene melding.
private fun typingLabel(names: List<String>): String? = when (names.size) {
    // Empty list gives null rather than an empty string, so no Text node is composed.
    0 -> null
    1 -> "${names[0]} is aan het typen…"
    2 -> "${names[0]} en ${names[1]} zijn aan het typen…"
    // Four or more names fall through to the generic message and no names are shown.
    3 -> "${names[0]}, ${names[1]} en ${names[2]} zijn aan het typen…"
    else -> "Meerdere mensen zijn aan het typen…"
}
