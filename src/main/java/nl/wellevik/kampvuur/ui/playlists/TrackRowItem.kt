/*
 * Draws one stateless playlist row: a rounded thumbnail, a title and optional artist line that
 * take the spare width, and a close button at the end. The row itself does not react to taps; the
 * only action is the button. That button calls onRemove, which the parent has already bound to
 * this track.
 */
package nl.wellevik.kampvuur.ui.playlists

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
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
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage

/**
 * One track in an opened playlist: thumbnail, title and artist, with a button that takes the
 * track out of the playlist.
 */
@Composable
internal fun TrackRowItem(track: TrackDto, onRemove: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The surfaceVariant background is applied after the clip, so it forms a rounded 48dp tile
        // behind the image, visible wherever the image draws nothing.
        StatusAsyncImage(
            model = track.thumbnailUrl,
            contentDescription = null,
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
        )
        // weight(1f) gives the text column all width the image and button leave, keeping the
        // button at the right edge while long titles ellipsize.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp),
        ) {
            Text(
                text = track.title,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // With a null artist the second line is left out entirely, so the row is shorter.
            // Unlike the player queue, there is no fallback to a channel title.
            track.artist?.let {
                Text(
                    text = it,
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // onRemove takes no arguments; the caller decides which track it removes.
        IconButton(onClick = onRemove) {
            Icon(Icons.Outlined.Close, contentDescription = "Uit afspeellijst halen")
        }
    }
}
