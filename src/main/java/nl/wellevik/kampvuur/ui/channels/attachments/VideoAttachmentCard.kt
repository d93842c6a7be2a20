/*
 * Draws a tappable video attachment tile whose layout adapts to the space its parent allows. The
 * smaller of the measured width and height sets the play icon size and chooses a compact or roomy
 * caption. Tapping anywhere on the tile calls onPlay.
 */
package nl.wellevik.kampvuur.ui.channels.attachments

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircleFilled
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

private val VideoCardBackground = Color(0xFF23201F)
/**
 * Threshold for the roomy layout, compared against the smaller side of the card.
 */
private val OMVANG_VANAF = 120.dp

/**
 * Kaart voor een videobijlage — donkere achtergrond met play-icoon in het
 * midden en onderin: bestandsnaam + formatAttachmentSize (alleen bij ≥[OMVANG_VANAF]).
 */
@Composable
fun VideoAttachmentCard(
    naam: String,
    bytes: Long,
    onPlay: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // BoxWithConstraints is needed so maxWidth and maxHeight are known while composing and can
    // steer sizes.
    BoxWithConstraints(
        modifier = modifier
            .background(VideoCardBackground)
            .clickable(onClick = onPlay),
        contentAlignment = Alignment.Center,
    ) {
        // Gebruik de kleinste afmeting zodat het ▶-icoon en de leeslaag niet over de rand vallen.
        val dim = minOf(maxWidth, maxHeight)
        // Example: a 200 by 100 dp card gives dim 100, so isBreed is false and the compact caption
        // is used; a 300 by 200 dp card gives dim 200 and the roomy one.
        val isBreed = dim >= OMVANG_VANAF
        // The icon is 35 percent of dim, capped at 56 dp: dim 100 gives 35 dp, dim 200 gives 56
        // dp.
        Icon(
            imageVector = Icons.Filled.PlayCircleFilled,
            contentDescription = "Video afspelen: $naam",
            modifier = Modifier.size(minOf(dim * 0.35f, 56.dp)),
            tint = Color.White,
        )
        // The gradient runs from transparent to 65 percent black at the bottom, so the white
        // caption stays readable over the card.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.65f)),
                    ),
                )
                .padding(
                    horizontal = if (isBreed) 10.dp else 5.dp,
                    vertical = if (isBreed) 8.dp else 4.dp,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Compact cards allow two lines of smaller text, since they do not show the size line.
            Text(
                text = naam,
                style = if (isBreed) MaterialTheme.typography.labelMedium else MaterialTheme.typography.labelSmall,
                color = Color.White,
                maxLines = if (isBreed) 1 else 2,
                overflow = TextOverflow.Ellipsis,
            )
            val s = formatAttachmentSize(bytes)
            // The size line is skipped when the formatted text is empty or the card is compact.
            if (s.isNotEmpty() && isBreed) {
                Text(
                    text = s,
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White.copy(alpha = 0.75f),
                )
            }
        }
    }
}
