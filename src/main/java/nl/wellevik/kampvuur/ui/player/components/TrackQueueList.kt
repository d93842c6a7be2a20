/*
 * Renders the player queue as a lazy list keyed by track id, followed by one footer item with the
 * shuffle seed. Each row compares its id to currentTrackId to choose a highlight and a bold title.
 * It looks up the track in downloadStates for a check mark. When canReorder is set, it adds up and
 * down buttons. Every action reports the track id, not the list position, to the caller's
 * callbacks. Scroll position and padding come from the caller through listState and
 * contentPadding, so the caller owns scrolling.
 */
package nl.wellevik.kampvuur.ui.player.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.download.DownloadState
import nl.wellevik.kampvuur.data.track.ReorderDirection
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage

/**
 * De eigen wachtrij onder de speler: tik speelt dat nummer ([onJump]); met [canReorder] schuift
 * ↑/↓ een nummer een plek op ([onReorder]). Het spelende nummer is gemarkeerd, gedownloade
 * nummers krijgen een vinkje, en onderaan staat de shuffle-code.
 */
@Composable
internal fun QueueList(
    items: List<TrackDto>,
    currentTrackId: Int?,
    canReorder: Boolean,
    downloadStates: Map<Int, DownloadState>,
    shuffleSeed: Long,
    onJump: (Int) -> Unit,
    onReorder: (Int, ReorderDirection) -> Unit,
    listState: LazyListState,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier = modifier, state = listState, contentPadding = contentPadding) {
        // Rows are keyed by track.id so that scroll position and row state follow a track when it
        // moves. LazyColumn throws on duplicate keys, so items must not hold the same id twice.
        itemsIndexed(items, key = { _, track -> track.id }) { index, track ->
            val isCurrent = track.id == currentTrackId
            // The whole row is the tap target for onJump. The current track gets
            // secondaryContainer as its background; every other row gets the plain background.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isCurrent) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.background)
                    .clickable { onJump(track.id) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The thumbnail has no content description because the title next to it already
                // names the track.
                StatusAsyncImage(
                    model = track.thumbnailUrl,
                    contentDescription = null,
                    modifier = Modifier.size(44.dp).clip(RoundedCornerShape(8.dp)),
                )
                Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                    Text(
                        track.title,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The subtitle falls back from artist to channelTitle, and to an empty string
                    // when both are null.
                    Text(
                        track.artist ?: track.channelTitle.orEmpty(),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Only the Downloaded state earns the icon. A track missing from the map yields
                // null, which fails the is-check, so it shows no icon.
                if (downloadStates[track.id] is DownloadState.Downloaded) {
                    Icon(Icons.Filled.DownloadDone, "Gedownload", Modifier.size(16.dp))
                }
                if (canReorder) {
                    // The buttons are enabled by position: UP is off at index 0 and DOWN is off at
                    // items.lastIndex. With three tracks, the first cannot go up and the third
                    // cannot go down. A single track gets both buttons disabled.
                    IconButton(onClick = { onReorder(track.id, ReorderDirection.UP) }, enabled = index > 0) {
                        Icon(Icons.Filled.KeyboardArrowUp, "Omhoog")
                    }
                    IconButton(onClick = { onReorder(track.id, ReorderDirection.DOWN) }, enabled = index < items.lastIndex) {
                        Icon(Icons.Filled.KeyboardArrowDown, "Omlaag")
                    }
                }
            }
        }
        // The footer has no key and always comes after the tracks, so it still shows when the
        // queue is empty.
        item {
            Text(
                "Shuffle-code: $shuffleSeed",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(16.dp),
            )
        }
    }
}
