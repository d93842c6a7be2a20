/*
 * Draws one lazy-list row for the member at the given index, with a 28 dp avatar followed by the
 * name. Tapping the row sets the shared toonToevoegen state to false and then passes the member's
 * id to onToevoegen. Items, callback and state are fixed when the object is built, so each call
 * only chooses the member by index.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.ui.common.MemberAvatar

class ChannelLedenSheetItemsDefault4(
    private val items: List<MemberOut>,
    private val onToevoegen: (Int) -> Unit,
    private val toonToevoegen: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here, before anything is drawn.
        val kandidaat = items[index]
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The flag is cleared before the callback runs, so code inside onToevoegen
                        // already sees it as false.
                        toonToevoegen.value = false
                        onToevoegen(kandidaat.id)
                    }
                    .padding(vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            MemberAvatar(
                avatarUrl = kandidaat.avatarUrl,
                name = kandidaat.name,
                size = 28.dp,
            )
            Text(
                text = kandidaat.name,
                modifier = Modifier.padding(start = 10.dp),
                fontSize = 14.sp,
            )
        }
    }
}
