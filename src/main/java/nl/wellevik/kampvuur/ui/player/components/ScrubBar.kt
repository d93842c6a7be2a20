/*
 * Draws a seek bar made of a track, a filled progress part and a thumb, with the elapsed time and
 * the total time shown beneath it. The caller supplies the position, but while a drag is in
 * progress a local drag position is shown instead, so the thumb follows the finger without a seek
 * on every move. A tap seeks at once. A drag seeks only once, on release, and a cancelled drag
 * drops its pending value. With seekEnabled false, no pointer handlers are attached and the bar
 * only displays.
 */
package nl.wellevik.kampvuur.ui.player.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.ui.player.formatMillis

private val TrackHeight = 4.dp
private val ThumbSize = 10.dp
/**
 * Pointer input sits on a box of this height, so the 4 dp track is far easier to hit than its
 * drawn size suggests.
 */
private val TouchTargetHeight = 48.dp

@Composable
fun ScrubBar(
    positionMs: Long,
    durationMs: Long,
    onSeekTo: (Long) -> Unit,
    modifier: Modifier = Modifier,
    seekEnabled: Boolean = true,
) {
    // Null means no drag is active; while dragging, it holds the position under the finger.
    var dragPositionMs by remember { mutableStateOf<Long?>(null) }
    val displayPositionMs = dragPositionMs ?: positionMs
    // Guards the divisions below against zero. A duration of 0 becomes 1, so any position of 1 ms
    // or more shows as full progress.
    val safeDurationMs = durationMs.coerceAtLeast(1L)
    // For example, position 30000 of 120000 gives 0.25. The clamp keeps negative or past-the-end
    // positions on the track.
    val progress = (displayPositionMs.toFloat() / safeDurationMs).coerceIn(0f, 1f)

    Column(modifier = modifier.fillMaxWidth()) {
        val tapAndDrag = if (seekEnabled) {
            Modifier
                .pointerInput(safeDurationMs) {
                    // The width is read at each gesture, so a bar that changes size seeks right.
                    detectTapGestures { offset ->
                        val widthPx = size.width.toFloat()
                        val fraction = (offset.x / widthPx).coerceIn(0f, 1f)
                        // A tap at x=150 on a 300 px bar with a duration of 120000 gives fraction
                        // 0.5, which seeks to 60000.
                        onSeekTo((fraction * safeDurationMs).toLong())
                    }
                }
                .pointerInput(safeDurationMs) {
                    // Keyed on the duration, so the handler restarts with the new value. On drag
                    // end it seeks once to the last dragged value and then clears it, so the
                    // display falls back to positionMs. On cancel it only clears.
                    detectDragGestures(
                        onDragEnd = {
                            dragPositionMs?.let { onSeekTo(it) }
                            dragPositionMs = null
                        },
                        onDragCancel = {
                            dragPositionMs = null
                        },
                    ) { change, _ ->
                        change.consume()
                        val widthPx = size.width.toFloat()
                        val fraction = (change.position.x / widthPx).coerceIn(0f, 1f)
                        // Updates only local state; no seek is sent until the drag ends.
                        dragPositionMs = (fraction * safeDurationMs).toLong()
                    }
                }
        } else {
            Modifier
        }

        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(TouchTargetHeight)
                .then(tapAndDrag),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The large corner radius fully rounds both ends of the thin track.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(TrackHeight)
                    .clip(RoundedCornerShape(999.dp))
                    .background(MaterialTheme.colorScheme.outline),
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth(progress)
                    .height(TrackHeight)
                    .clip(RoundedCornerShape(999.dp))
                    .background(MaterialTheme.colorScheme.primary),
            )
            // Subtracting ThumbSize keeps the thumb inside the bar. On a 300 dp bar at full
            // progress, its offset is 290 dp.
            Box(
                modifier = Modifier
                    .offset(x = (maxWidth - ThumbSize) * progress)
                    .size(ThumbSize)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary),
            )
        }

        Row(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = formatMillis(displayPositionMs),
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Pushes the duration label to the right edge.
            Spacer(Modifier.weight(1f))
            Text(
                text = formatMillis(durationMs),
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
