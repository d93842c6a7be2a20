/*
 * Draws a circular avatar of the given size. It shows a cropped remote image when an avatar URL is
 * present, and otherwise the name's first letter in bold white on a circle coloured from the user
 * ID. The circle clip applies to both cases, and the avatar is clickable only when a handler is
 * supplied.
 */
package nl.wellevik.kampvuur.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage

/**
 * Rond avatar: avatar-afbeelding als er een URL is, anders initiaal op een gekleurde cirkel.
 *
 * @param modifier optionele modifier (bijv. `testTag`).
 * @param onClick als ingevuld wordt het avatar klikbaar.
 */
@Composable
fun ChatAvatar(
    avatarUrl: String?,
    name: String,
    userId: Int,
    size: Dp,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    val nameColor = rememberNameColor(userId)
    // Without onClick an empty Modifier is chained, so the avatar gets no click behaviour or click
    // semantics.
    val clickModifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    // The colour fill is used only when there is no URL, so it never shows behind a loading or
    // failed image.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(if (avatarUrl == null) nameColor else Color.Transparent)
            .then(clickModifier),
        contentAlignment = Alignment.Center,
    ) {
        if (avatarUrl != null) {
            StatusAsyncImage(
                model = absoluteUrl(avatarUrl),
                contentDescription = null,
                modifier = Modifier.size(size),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Example: "  anna" gives "A"; an empty or blank name gives "?".
            val initial = name.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?"
            // The font size is half the avatar size, so 40.dp gives 20.sp.
            Text(
                text = initial,
                color = Color.White,
                fontSize = (size.value / 2).sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
