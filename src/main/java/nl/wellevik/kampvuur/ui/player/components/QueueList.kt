/*
 * Renders the upcoming part of the play queue as a rounded panel of numbered rows, each with the
 * title, an optional artist, the duration and up/down buttons. The rows are the queue with its
 * first entry dropped whenever a track is playing. Arrow buttons report a one-step move by track
 * id through onMove. A long press stores the row in local state, which opens a confirmation dialog
 * whose confirm button calls onRemove. The caller owns the queue; this list only reads it and
 * reports actions.
 */
package nl.wellevik.kampvuur.ui.player.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.network.dto.CurrentPlayingDto
import nl.wellevik.kampvuur.network.dto.QueueTrackDto

/** A list of upcoming tracks. Long-press a row to remove it. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun QueueList(
    queue: List<QueueTrackDto>,
    playing: CurrentPlayingDto?,
    busy: Boolean,
    onMove: (trackId: Int, delta: Int) -> Unit,
    onRemove: (trackId: Int) -> Unit,
) {
    val hidePlayingIdx = if (playing != null) 0 else -1
    // Adding one turns -1 into 0 and 0 into 1, so drop removes exactly one item while playing
    // and none otherwise; an empty queue stays empty.
    val rows = queue.drop(hidePlayingIdx + 1)
    // Holds the row chosen by a long press. While it is non-null the confirmation dialog below is
    // shown, and confirm, cancel and dismiss all reset it to null; remember keeps it across
    // recompositions.
    var pendingRemove by remember { mutableStateOf<QueueTrackDto?>(null) }

    // clip comes before background so the fill gets the rounded corners, and the border is drawn
    // with the same 16 dp shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0x8C0F0A08))
            .border(
                BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)),
                RoundedCornerShape(16.dp),
            )
            .padding(vertical = 6.dp),
    ) {
        // Also reached when the queue holds only the playing track, because dropping that entry
        // leaves rows empty.
        if (rows.isEmpty()) {
            Text(
                "Niemand heeft nog een nummer ingediend.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )
        } else {
            // index counts positions in rows, not in queue. For example, queue [A, B, C] with a
            // track playing gives rows [B, C], so B is numbered 01 and its up button is disabled.
            for ((index, item) in rows.withIndex()) {
                // A long press opens the removal dialog whether or not busy is set, while a plain
                // click has no effect.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .combinedClickable(
                            onClick = { if (!busy) Unit },
                            onLongClick = { pendingRemove = item },
                        )
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Zero-pads to two digits, so index 0 shows "01" and index 11 shows "12"; from
                    // index 99 on it shows three digits.
                    Text(
                        text = "%02d".format(index + 1),
                        style = MaterialTheme.typography.labelMedium.copy(fontFamily = FontFamily.Serif),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // weight(1f) gives the title block only the space left over, so long titles
                    // end in an ellipsis instead of pushing the duration and buttons out of the
                    // row.
                    Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                        // A blank artist name shows the title alone instead of an empty second
                        // line.
                        if (item.artistName.isNotBlank()) {
                            Column {
                                Text(
                                    item.title,
                                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                )
                                Text(
                                    item.artistName,
                                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.SansSerif),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                )
                            }
                        } else {
                            Text(
                                item.title,
                                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                    // Formats seconds as m:ss, with null treated as 0 ("0:00"). For example, 185
                    // gives 3 and 5, shown as "3:05". Minutes are not split into hours, so 3600
                    // shows "60:00".
                    Text("${(item.durationSecs ?: 0) / 60}:${"%02d".format((item.durationSecs ?: 0) % 60)}",
                        style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Serif),
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Row(verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                        // Sends the track id with delta -1, leaving the caller to find the
                        // position. The button is disabled on the first row and while busy.
                        IconButton(onClick = { onMove(item.id, -1) }, enabled = !busy && index > 0) {
                            Icon(Icons.Filled.KeyboardArrowUp, "Omhoog")
                        }
                        // Disabled on the last row, so a list of one row has both arrows disabled.
                        IconButton(onClick = { onMove(item.id, 1) }, enabled = !busy && index < rows.size - 1) {
                            Icon(Icons.Filled.KeyboardArrowDown, "Omlaag")
                        }
                    }
                }
            }
        }
    }

    // target is the stored track, so the dialog text and onRemove use the same id. onRemove runs
    // before the state is cleared, and dismissing outside the dialog removes nothing.
    pendingRemove?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingRemove = null },
            title = { Text("Verwijder uit wachtrij?") },
            text = { Text("${target.title} wordt verwijderd.") },
            confirmButton = {
                TextButton(onClick = { onRemove(target.id); pendingRemove = null }) { Text("Verwijder") }
            },
            dismissButton = {
                TextButton(onClick = { pendingRemove = null }) { Text("Annuleer") }
            },
        )
    }
}
