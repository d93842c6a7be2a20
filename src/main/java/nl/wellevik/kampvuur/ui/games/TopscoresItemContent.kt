/*
 * Draws one cell of the scoreboard grid by index as a fixed-width GameCard, passing on the member
 * id and the topscores callback.
 */
package nl.wellevik.kampvuur.ui.games

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * `itemContent` voor het scoreboard-grid. Deze klasse draagt uitsluitend onveranderlijke velden.
 */
class TopscoresItemContent(
    private val items: List<GameCardData>,
    private val cardWidth: Dp,
    private val memberId: Int,
    private val onOpenTopscores: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Throws for an index outside items, so the item count given to the grid must equal
        // items.size.
        val card = items[index]
        GameCard(
            card = card,
            modifier = Modifier.width(cardWidth),
            currentMemberId = memberId,
            onOpenTopscores = onOpenTopscores
        )
    }
}
