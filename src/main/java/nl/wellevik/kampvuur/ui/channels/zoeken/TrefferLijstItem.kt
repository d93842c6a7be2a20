/*
 * Draws one search hit as a clickable row plus a divider; tapping it reports the hit's channel id
 * and message id.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import nl.wellevik.kampvuur.data.chatzoeken.ZoekTreffer

@Composable
internal fun LazyItemScope.TrefferLijstItem(
    index: Int,
    items: List<ZoekTreffer>,
    state: ChannelZoekUiState,
    onOpenBericht: (kanaalId: Int, messageId: Int) -> Unit,
) {
    // index must lie within items.
    val treffer = items[index]
    // The click lambda is remembered per callback and hit, so recompositions reuse it until either
    // one changes.
    ZoekTrefferRij(
        treffer = treffer,
        alleKanalen = state.alleKanalen,
        onClick = remember(onOpenBericht, treffer) {
            { onOpenBericht(treffer.channelId, treffer.messageId) }
        },
    )
    HorizontalDivider()
}
