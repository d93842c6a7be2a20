package nl.wellevik.kampvuur.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import nl.wellevik.kampvuur.ui.chat.ChatAvatar

/**
 * Ronde avatar van een lid: de foto, of anders de eerste letter op een naamkleur. Zonder lid-id
 * volgt die kleur de naam, zodat dezelfde naam overal dezelfde kleur houdt.
 */
@Composable
fun MemberAvatar(avatarUrl: String?, name: String, size: Dp, modifier: Modifier = Modifier) {
    ChatAvatar(avatarUrl, name, userId = name.hashCode().mod(16), size = size, modifier = modifier)
}
