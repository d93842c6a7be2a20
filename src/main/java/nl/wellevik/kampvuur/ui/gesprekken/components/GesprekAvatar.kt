/*
 * Draws the square picture for a conversation, choosing from the GesprekBeeld variant between a
 * person's ChatAvatar and a channel's ChannelIconGlyph. Both are given the same
 * GESPREK_BEELD_MAAT, so people and channels take up equal space.
 */
package nl.wellevik.kampvuur.ui.gesprekken.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.ui.channels.ChannelIconGlyph
import nl.wellevik.kampvuur.ui.chat.ChatAvatar
import nl.wellevik.kampvuur.ui.chat.resolveNameColorIndex
import nl.wellevik.kampvuur.ui.gesprekken.GesprekBeeld

/** Breedte van het beeld (avatar of kanaalicoon). */
internal val GESPREK_BEELD_MAAT: Dp = 40.dp

/** De avatar van een gesprek: een persoon (chat.avatar) of een kanaal-icoon (channel.icon). */
@Composable
internal fun GesprekAvatar(beeld: GesprekBeeld, modifier: Modifier = Modifier) {
    // The Box fixes the outer size and centres its child, so both variants fill the same 40 dp
    // square.
    Box(modifier = modifier.size(GESPREK_BEELD_MAAT), contentAlignment = Alignment.Center) {
        when (beeld) {
            is GesprekBeeld.Persoon -> {
                // The colour index comes from resolveNameColorIndex, called with null and the
                // member id. It is this index, not the member id itself, that ChatAvatar receives
                // as userId.
                val kleurIndex = resolveNameColorIndex(null, beeld.memberId)
                // The URL, name and colour index are passed on unchanged, and the size matches the
                // Box.
                ChatAvatar(
                    avatarUrl = beeld.avatarUrl,
                    name = beeld.naam,
                    userId = kleurIndex,
                    size = GESPREK_BEELD_MAAT,
                )
            }
            is GesprekBeeld.Kanaal -> ChannelIconGlyph(
                emoji = beeld.icoon,
                showIcon = beeld.heeftVoice,
                size = GESPREK_BEELD_MAAT,
            )
        }
    }
}
