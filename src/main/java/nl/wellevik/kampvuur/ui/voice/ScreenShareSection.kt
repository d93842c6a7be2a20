/*
 * Renders every screen-share track in a room as a captioned 16:9 video panel, stacked in a column.
 * rememberTracks holds the room's screen-share track references as Compose state, so changes to
 * that list recompose the section. When the list is empty, the composable emits nothing and the
 * caller's modifier goes unused.
 */
package nl.wellevik.kampvuur.ui.voice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import io.livekit.android.compose.state.rememberTracks
import io.livekit.android.compose.ui.RendererType
import io.livekit.android.compose.ui.ScaleType
import io.livekit.android.compose.ui.VideoTrackView
import io.livekit.android.room.Room
import io.livekit.android.room.track.Track

// Shows screen-shares in the room full-width. Appears only when someone in the room is sharing
// their screen; renders nothing if nobody shares.
@Composable
fun ScreenShareSection(room: Room, modifier: Modifier = Modifier) {
    val shareRefs by rememberTracks(sources = listOf(Track.Source.SCREEN_SHARE), passedRoom = room)
    if (shareRefs.isEmpty()) return
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each reference gets one caption and one video, in the order rememberTracks returns them.
        for (ref in shareRefs) {
            // A null or blank participant name falls back to the placeholder, so a name of "  " is
            // shown as "Iemand".
            val name = ref.participant.name.orEmpty().ifBlank { "Iemand" }
            Text(
                text = "🖥️ $name deelt het scherm",
                modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                style = MaterialTheme.typography.labelLarge,
            )
            // FitInside keeps the whole shared screen visible inside the fixed 16:9 box, and the
            // clip rounds its corners.
            VideoTrackView(
                room = room,
                trackReference = ref,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(8.dp)),
                scaleType = ScaleType.FitInside,
                rendererType = RendererType.Texture,
            )
        }
    }
}
