/*
 * Renders one chip per game-stats entry in a lazy row, highlighting the chip whose index equals
 * the pager's current page, and animating the pager to that page when the chip is tapped.
 */
package nl.wellevik.kampvuur.ui.games

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.network.dto.GameStatsDto

private class TopscoresContentItemsContent(
    private val items: List<GameStatsDto>,
    private val pagerState: PagerState,
    private val coroutineScope: CoroutineScope,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val page = index
        // The list index is used as the page number, so items must be in the same order as the
        // pager's pages.
        val isSelected = page == pagerState.currentPage
        GameChip(item, isSelected, onClick = { coroutineScope.launch { pagerState.animateScrollToPage(page) } })
    }
}
