/*
 * Shows a Coil image with a status overlay. AsyncImage reports each painter state through onState.
 * StatusAsyncImage stores that state, passes errors and successes to optional callbacks, and draws
 * a loading badge or the error content over the centre of the image. Laadmelding builds the badge
 * and drops its spinner when the image box is too small.
 */
package nl.wellevik.kampvuur.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter

/**
 * The defaults show a white warning glyph on error and no callbacks.
 */
@Composable
fun StatusAsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    onError: (() -> Unit)? = null,
    onSuccess: ((Size) -> Unit)? = null,
    errorContent: @Composable () -> Unit = { Text("⚠", style = MaterialTheme.typography.headlineSmall, color = Color.White) }
) {
    // Laatste laadstatus van de afbeelding; begint opnieuw bij een ander model.
    val imageState = remember(model) { mutableStateOf<AsyncImagePainter.State>(AsyncImagePainter.State.Empty) }

    // The image fills this Box, so content centred here lands over the middle of the image.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        AsyncImage(
            model = model,
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            contentScale = contentScale,
            onState = { nieuweStatus ->
                imageState.value = nieuweStatus
                if (nieuweStatus is AsyncImagePainter.State.Error) {
                    // This runs on each Error report from AsyncImage, and the safe call skips a
                    // null callback.
                    onError?.invoke()
                }
                if (nieuweStatus is AsyncImagePainter.State.Success) {
                    // intrinsicSize is the painter's own size and can be Size.Unspecified for
                    // painters without one.
                    onSuccess?.invoke(nieuweStatus.painter.intrinsicSize)
                }
            }
        )
        // Only Loading and Error draw an overlay, while Empty and Success leave the image
        // uncovered. The state resets to Empty for a new model, so an old error is not shown over
        // it.
        when (imageState.value) {
            is AsyncImagePainter.State.Loading -> Laadmelding()
            is AsyncImagePainter.State.Error -> errorContent()
            else -> Unit
        }
    }
}

/**
 * Below 40 dp in either dimension the 16 dp spinner is dropped, so a 32×60 dp image shows only the
 * text.
 */
private val SPINNER_ONDERGRENS = 40.dp
private val SPINNER_MAAT = 16.dp

@Composable
private fun BoxScope.Laadmelding() {
    // Bij te weinig ruimte wordt de spinner weggelaten en blijft alleen de tekst over.
    BoxWithConstraints(modifier = Modifier.matchParentSize(), contentAlignment = Alignment.Center) {
        // matchParentSize makes these the image box's bounds, not the badge's own size.
        val spinnerPassend = maxWidth >= SPINNER_ONDERGRENS && maxHeight >= SPINNER_ONDERGRENS
        // The surface colour at 75% opacity gives the white spinner and text a backing on any
        // image.
        Box(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.75f), RoundedCornerShape(8.dp))
                .padding(horizontal = 10.dp, vertical = 5.dp),
            contentAlignment = Alignment.Center,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (spinnerPassend) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(SPINNER_MAAT),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                    // The gap only exists next to the spinner, so a text-only badge has no leading
                    // space.
                    Spacer(Modifier.width(5.dp))
                }
                Text("Laden…", style = MaterialTheme.typography.labelSmall, color = Color.White)
            }
        }
    }
}
