/*
 * Renders the now-playing entry of a lazy list. The title and thumbnail come from the fixed track,
 * while the remaining seconds are read from uiState during composition, so countdown changes
 * recompose this row.
 */
package nl.wellevik.kampvuur.ui.lan

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import nl.wellevik.kampvuur.network.dto.LanNowPlayingTrackDto

private class NowPlayingItem(
    private val nowPlayingTrack: LanNowPlayingTrackDto,
    private val uiState: State<LanQueueUiState>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        NowPlayingRow(
            title = nowPlayingTrack.title,
            thumbnailUrl = nowPlayingTrack.thumbnailUrl,
            remainingSeconds = uiState.value.nowPlayingRemainingSeconds,
        )
    }
}
