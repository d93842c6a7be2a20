/*
 * Draws a round badge of the given size. It is a clipped circle with a background and an optional
 * 1.5 dp border, filled with either the image from the resolved URL or the emoji text. The alpha
 * fades whichever one is shown.
 */
package nl.wellevik.kampvuur.ui.profile.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage

/** Circular badge avatar: the badge image when present, otherwise a centred emoji. */
@Composable
fun BadgeImage(
    imageUrl: String?,
    emoji: String,
    size: Dp,
    modifier: Modifier = Modifier,
    background: Color = MaterialTheme.colorScheme.surfaceVariant,
    borderColor: Color? = null,
    alpha: Float = 1f,
) {
    // The border comes after clip and background, so it is drawn on top of the fill. A null
    // borderColor adds a Modifier that does nothing.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(background)
            .then(if (borderColor != null) Modifier.border(1.5.dp, borderColor, CircleShape) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // Any non-null imageUrl selects the image branch, so the emoji is never drawn as a
        // fallback here.
        if (imageUrl != null) {
            // Crop fills the square box, which the parent's clip turns into a circle. Alpha is set
            // on the content only, so the background and border stay opaque.
            StatusAsyncImage(
                model = absoluteUrl(imageUrl),
                contentDescription = null,
                modifier = Modifier.size(size).alpha(alpha),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The font size is half the diameter in sp, so a 48 dp badge gives 24 sp. Because sp
            // follows the font scale, large text settings can make the emoji bigger than the
            // badge.
            Text(
                text = emoji,
                fontSize = (size.value / 2f).sp,
                modifier = Modifier.alpha(alpha),
            )
        }
    }
}
