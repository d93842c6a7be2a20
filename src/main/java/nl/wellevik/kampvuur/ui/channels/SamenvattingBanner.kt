/*
 * Shows a one-line banner with the missed-message count and a button whose tap is passed to
 * onOpen, but only when the summary data allows it.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.network.dto.SamenvattingOut

@Composable
fun SamenvattingBanner(
    out: SamenvattingOut?,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // All three checks must pass; a null result, beschikbaar false or nodig false each hide the
    // banner entirely.
    if (out == null || !out.beschikbaar || !out.nodig) return
    Row(
        modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(start = 12.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) gives the text the leftover width so the button keeps its size; long text
        // ends in an ellipsis on one line.
        Text(
            "Je hebt hier ${out.ongelezen} berichten gemist.",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        TextButton(onClick = onOpen) {
            Text("Samenvatting")
        }
    }
}
