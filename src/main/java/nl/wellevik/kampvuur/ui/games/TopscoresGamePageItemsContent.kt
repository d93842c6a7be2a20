/*
 * Draws one row of a highscore list, numbering it by its position and marking the row that belongs
 * to the current member.
 */
package nl.wellevik.kampvuur.ui.games

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.network.dto.GameHighscoreDto

private class TopscoresGamePageItemsContent(
    private val items: List<GameHighscoreDto>,
    private val hasPodium: Boolean,
    private val currentMemberId: Int,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // With a podium shown, the list continues after the top three.
        val rank = if (hasPodium) index + 4 else index + 1
        ScoreListRow(
            place = rank,
            dto = item,
            isOwn = item.memberId == currentMemberId,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        )
    }
}
