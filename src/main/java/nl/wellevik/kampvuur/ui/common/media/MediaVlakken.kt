package nl.wellevik.kampvuur.ui.common.media

import android.text.format.Formatter
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import nl.wellevik.kampvuur.ui.common.TransferProgressIndicator

/** Vanaf hoeveel pixels omlaag vegen de kijker sluit. */
private const val SLUIT_VEEG_PX = 300f

/** Een melding midden op de zwarte kijker, in plaats van de media. */
@Composable
fun MediaMeldingVlak(fout: String) {
    Text(fout, modifier = Modifier.padding(32.dp), color = Color.White, textAlign = TextAlign.Center)
}

/** Voortgang zolang er nog geen item is; [bezig] is de fractie, of null als die onbekend is. */
@Composable
fun MediaBezigVlak(bezig: Float?) {
    TransferProgressIndicator(progress = bezig, size = 48.dp, color = Color.White)
}

/**
 * Een foto: knijpen of dubbeltikken om te zoomen, slepen als hij ingezoomd is, omlaag vegen om te
 * sluiten ([onVoortgang] krijgt de veegafstand in pixels). Eén tik gaat naar [onTap].
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MediaFotoVlak(
    item: MediaKijkerItem,
    mediaSleutel: Any,
    onDismiss: () -> Unit,
    onTap: () -> Unit,
    onVoortgang: (Float) -> Unit,
) {
    // Zoom, pan and swipe start over for every new photo.
    var schaal by remember(mediaSleutel) { mutableFloatStateOf(1f) }
    var verschuiving by remember(mediaSleutel) { mutableStateOf(Offset.Zero) }
    var veeg by remember(mediaSleutel) { mutableFloatStateOf(0f) }
    val zoom = rememberTransformableState { zoomWijziging, pan, _ ->
        schaal = (schaal * zoomWijziging).coerceIn(1f, 5f)
        // Back at 1x the photo snaps to the centre again.
        verschuiving = if (schaal == 1f) Offset.Zero else verschuiving + pan
    }
    val veegStaat = rememberDraggableState { delta ->
        // Only downward swipes count; dragging back up stops at the starting point.
        veeg = (veeg + delta).coerceAtLeast(0f)
        onVoortgang(veeg)
    }
    AsyncImage(
        model = item.bron.coilModel(),
        contentDescription = item.titel ?: item.naam,
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(mediaSleutel) {
                detectTapGestures(
                    onTap = { onTap() },
                    onDoubleTap = {
                        schaal = if (schaal > 1f) 1f else 2.5f
                        verschuiving = Offset.Zero
                    },
                )
            }
            // Single-finger panning belongs to the swipe while not zoomed in.
            .transformable(zoom, canPan = { schaal > 1f })
            .draggable(
                veegStaat,
                Orientation.Vertical,
                enabled = schaal == 1f,
                onDragStopped = {
                    if (veeg > SLUIT_VEEG_PX) {
                        onDismiss()
                    } else {
                        veeg = 0f
                        onVoortgang(0f)
                    }
                },
            )
            .graphicsLayer {
                scaleX = schaal
                scaleY = schaal
                translationX = verschuiving.x
                translationY = verschuiving.y + veeg
            },
    )
}

/**
 * Een bestand dat hier niet getoond wordt: naam, grootte, een eventuele [melding] en de knop
 * "Openen in een andere app" (zolang [downloadVoortgang] loopt, de voortgang in plaats daarvan).
 */
@Composable
fun MediaBestandVlak(
    item: MediaKijkerItem,
    onOpenElders: (() -> Unit)?,
    downloadVoortgang: Float? = null,
    melding: String? = null,
) {
    val context = LocalContext.current
    Column(
        Modifier
            .padding(32.dp)
            .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(16.dp))
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(Icons.AutoMirrored.Filled.InsertDriveFile, contentDescription = null, tint = Color.White, modifier = Modifier.size(48.dp))
        Text(item.naam ?: item.titel ?: "Bestand", color = Color.White, textAlign = TextAlign.Center)
        // -1 means the size is unknown; then no size line is shown.
        if (item.bytes >= 0) {
            Text(Formatter.formatShortFileSize(context, item.bytes), color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
        }
        if (melding != null) {
            Text(melding, color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp, textAlign = TextAlign.Center)
        }
        when {
            downloadVoortgang != null -> TransferProgressIndicator(progress = downloadVoortgang, size = 32.dp, color = Color.White)
            onOpenElders != null -> Button(onClick = onOpenElders, content = bestandVlakOpenenLambda)
        }
    }
}
