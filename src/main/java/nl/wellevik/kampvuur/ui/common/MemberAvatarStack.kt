/*
 * Draws up to maxShown member avatars in a row, each shifted left by overlap times its position so
 * they overlap, plus a "+N" circle for anyone left over. Every circle gets a ring in the surface
 * colour so the overlapping edges stay apart.
 */
package nl.wellevik.kampvuur.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

// ─── Avatar stack (overlapping) ───────────────────────────────────────────────
@Composable
fun MemberAvatarStack(people: List<AvatarPerson>, avatarSize: Dp, overlap: Dp, modifier: Modifier = Modifier, maxShown: Int = 4) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Index 0 is not shifted, and with an overlap of 8.dp index 2 moves 16.dp left. The offset
        // only moves the drawing, so the Row still measures each avatar at its full width.
        people.take(maxShown).forEachIndexed { index, person ->
            Box(
                modifier = Modifier
                    .offset(x = -(overlap * index))
                    .border(BorderStroke(1.5.dp, MaterialTheme.colorScheme.surface), CircleShape),
                contentAlignment = Alignment.TopStart,
            ) {
                MemberAvatar(person.avatarUrl, person.name, avatarSize)
            }
        }
        // This is negative or zero when there are no more people than maxShown, and then no
        // counter is drawn. With 6 people and maxShown 4 it shows "+2".
        val remaining = people.size - maxShown
        if (remaining > 0) {
            // Here exactly maxShown avatars come before, so shifting by overlap times maxShown
            // gives the counter the same spacing as the next avatar would have.
            Box(
                modifier = Modifier
                    .offset(x = -(overlap * maxShown))
                    .size(avatarSize)
                    .border(BorderStroke(1.5.dp, MaterialTheme.colorScheme.surface), CircleShape)
                    .background(LocalKampvuurExtraColors.current.sunken, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text("+$remaining", fontSize = 9.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
