/*
 * Draws placeholder blocks for content that is still loading. SkeletonBlock asks
 * rememberReduceMotion whether the system animator duration scale is zero. If it is not, the
 * surface-coloured box fades between full and 0.6 opacity. If it is, the box holds a steady 0.8.
 */
package nl.wellevik.kampvuur.ui.common

import android.provider.Settings
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

// Geeft true als animaties systeembreed uitstaan (animatieschaal 0).
@Composable
fun rememberReduceMotion(): Boolean {
    // The remember has no keys, so the setting is read once while this stays composed, and later
    // system changes are not seen.
    val contextMenu = LocalContext.current
    return remember {
        // The fallback 1f is used when the setting is absent, so a missing value counts as
        // animations on.
        Settings.Global.getFloat(
            contextMenu.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f
        ) == 0f
    }
}

// Pulserend plaatshouderblok tijdens het laden.
// Valt terug op een rustige versie (zonder beweging) als Bewegingsvermindering aan staat.
@Composable
fun SkeletonBlock(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(10.dp)
) {
    val isBewegingVerminderen = rememberReduceMotion()
    val infinieteOvergang = rememberInfiniteTransition(label = "skeleton")
    // A 1200 ms linear tween with Reverse runs alpha from 1 down to 0.6 and back, so one full
    // pulse lasts 2.4 s.
    val alphaWaarde by infinieteOvergang.animateFloat(
        initialValue = 1f,
        targetValue = 0.6f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1_200, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "skeleton-alpha"
    )
    // The fixed 0.8 sits halfway between the pulse bounds of 1 and 0.6, so the block looks as
    // faint on average as the animated one.
    val alpha = if (isBewegingVerminderen) 0.8f else alphaWaarde

    Box(
        modifier = modifier
            .graphicsLayer { this.alpha = alpha }
            .background(MaterialTheme.colorScheme.surface, shape)
    )
}
