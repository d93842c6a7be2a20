/*
 * Draws one member row in a lazy list: avatar, name and, when allowed, a remove button. The button
 * removes nothing itself; it only writes the member's id into the shared teVerwijderen state.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.NotificationAbonneeDto
import nl.wellevik.kampvuur.ui.common.MemberAvatar

// Row for one channel member; shows a remove button for others when removal is allowed.
internal class MemberItemContent(private val items: List<NotificationAbonneeDto>, private val magVerwijderen: Boolean, private val uiState: ChannelDetailUiState, private val teVerwijderen: MutableState<Int?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index]
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            MemberAvatar(dto.avatarUrl, dto.name, 30.dp)
            // The current user's row gets a suffix, e.g. "Sam" becomes "Sam (jij)".
            val s = (if (dto.isMij) "${dto.name} (jij)" else dto.name)
            // Weight gives the name the leftover width, so the avatar and button keep their fixed
            // sizes.
            Text(text = s, modifier = Modifier.weight(1f).padding(start = 10.dp), fontSize = 14.sp)
            // Never offered on the user's own row.
            if (magVerwijderen && !dto.isMij) {
                // Disabled while uiState.lidmaatschapBezig is true.
                val z = !uiState.lidmaatschapBezig
                // The icon's description names the member for accessibility services.
                IconButton(onClick = { teVerwijderen.value = dto.memberId }, enabled = z, modifier = Modifier.size(36.dp), content = { Icon(imageVector = Icons.Filled.PersonRemove, contentDescription = "${dto.name} verwijderen", tint = MaterialTheme.colorScheme.onSurfaceVariant) })
            }
        }
    }
}
