/*
 * Shows the podium entries as a single lazy-list item, passing them and the current member id on
 * to Podium with 16 dp of padding on every side.
 */
package nl.wellevik.kampvuur.ui.games

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.network.dto.GameHighscoreDto

private class TopscoresGamePagePodium(
    private val podium: List<GameHighscoreDto>,
    private val currentMemberId: Int,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Podium(
            list = podium,
            myMemberId = currentMemberId,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
        )
    }
}
