package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * The channel tile glyph — the channel's emoji, or a fallback. `showIcon` chooses the fallback
 * for emoji-less channels: "#" for text channels, the speaker for voice channels.
 * When the channel also has an emoji, voice channels keep the speaker as a small "this is voice"
 * badge so voice stays recognisable at a glance.
 */
@Composable
fun ChannelIconGlyph(
    emoji: String?,
    showIcon: Boolean,
    modifier: Modifier = Modifier,
    size: Dp = 34.dp,
    fontSize: TextUnit = 15.sp,
) {
    // Clipping comes before background so the sunken fill follows the 9.dp rounded corners.
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(9.dp))
            .background(LocalKampvuurExtraColors.current.sunken),
        contentAlignment = Alignment.Center,
    ) {
        // Only the first matching branch runs. A non-empty emoji always wins, so showIcon alone
        // never draws the centred speaker over an emoji; an empty string counts as no emoji.
        when {
            !emoji.isNullOrEmpty() -> Text(emoji, fontSize = fontSize, maxLines = 1)
            showIcon -> Icon(
                Icons.AutoMirrored.Filled.VolumeUp,
                contentDescription = null,
                modifier = Modifier.size(size * 0.5f),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            else -> Text(
                "#",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = fontSize,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // A voice channel that has its own emoji shows the speaker as a small badge.
        if (!emoji.isNullOrEmpty() && showIcon) {
            // Drawn after the main glyph inside the same Box, so it stacks on top of the emoji at
            // the bottom-end corner. With the default 34.dp tile it is about 14.3dp wide and holds
            // a 8.8dp speaker.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(size * 0.42f)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.background.copy(alpha = 0.85f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.VolumeUp,
                    contentDescription = null,
                    modifier = Modifier.size(size * 0.26f),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
