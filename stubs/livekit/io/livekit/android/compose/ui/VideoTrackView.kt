// Stand-in for LiveKit compose components' io.livekit.android.compose.ui (VideoTrackView, ScaleType,
// RendererType): there is no video to render, so the view is an empty box of the given size.
package io.livekit.android.compose.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.livekit.android.compose.types.TrackReference
import io.livekit.android.room.Room

enum class ScaleType { FitInside }

enum class RendererType { Texture }

/** Takes the place of the video of [trackReference]; draws nothing. */
@Composable
fun VideoTrackView(
    room: Room?,
    trackReference: TrackReference?,
    modifier: Modifier = Modifier,
    scaleType: ScaleType = ScaleType.FitInside,
    rendererType: RendererType = RendererType.Texture,
) {
    // Draws no frames, unlike LiveKit's renderer.
    Box(modifier)
}
