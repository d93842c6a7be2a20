/*
 * Renders one shared item as a row of a lazy list, followed by a divider. Tapping the row calls
 * onOpenBericht with that item's channelId and then its messageId.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import nl.wellevik.kampvuur.data.chatzoeken.GedeeldItem
import nl.wellevik.kampvuur.data.chatzoeken.GedeeldSoort

class GedeeldItemContent(
    private val items: List<GedeeldItem>,
    private val soort: GedeeldSoort,
    private val onOpenBericht: (channelId: Int, messageId: Int) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must lie within items, because an index out of range throws instead of
        // rendering nothing.
        val item = items[index]
        GedeeldRij(
            item = item,
            soort = soort,
            onOpen = { onOpenBericht(item.channelId, item.messageId) },
        )
        HorizontalDivider()
    }
}
